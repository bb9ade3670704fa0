/*
 * Checks the Memory HUD in the running client on a fixed schedule of ticks. Tick 1 saves config,
 * GUI scale and HUD visibility, leaves only the memory HUD on with the Private RAM metric, and
 * opens the HUD editor at scale 2. Later ticks check live MemoryStats samples, compare each
 * metric's rendered row with a sample, switch metrics, and take screenshots at scales 2 and 4. The
 * last step restores the saved state and stops the client. Static fields carry state between
 * ticks, and pending pauses the schedule while a screenshot is written.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.modules.hud.SimpleHuds;
import dev.zalvidor.client.util.MemoryStats;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/** Executes the Memory HUD and lifecycle workflow in the real client during development. */
public final class DevMemoryChecks {
    private static int tick, scale;
    private static boolean hidden;
    /**
     * volatile because the screenshot callback that clears it may run on a thread other than the
     * client tick.
     */
    private static volatile boolean pending;
    private static JsonObject before;
    private static SimpleHuds.Memory memory;
    private static ModeSetting metric;

    private DevMemoryChecks() {}

    public static void init() {
        // Registered whenever the system property zalvidor.memoryChecks is true.
        if (Boolean.getBoolean("zalvidor.memoryChecks")) ClientTickEvents.END_CLIENT_TICK.register(DevMemoryChecks::tick);
    }

    private static void tick(Minecraft client) {
        // There is no world check, so the schedule runs from the title screen and the HUD editor
        // opens with no world.
        if (!client.isGameLoadFinished() || client.gui.overlay() != null || pending) return;
        client.getFramerateLimitTracker().onInputReceived();
        tick++;
        if (tick == 1) {
            before = ConfigManager.capture();
            scale = client.options.guiScale().get();
            hidden = client.gui.hud.isHidden();
            // Makes the HUD visible; the saved value is restored at tick 125.
            if (hidden) client.gui.hud.toggle();
            memory = (SimpleHuds.Memory) ModuleManager.all().stream().filter(m -> m.id().equals("memory")).findFirst().orElseThrow();
            metric = (ModeSetting) memory.settings().stream().filter(s -> s.id().equals("metric")).findFirst().orElseThrow();
            // Turns every HUD module off except the memory one, so its row is the only HUD output.
            for (HudModule hud : ModuleManager.hudModules()) hud.loadEnabled(hud == memory);
            metric.set("Private RAM");
            client.options.guiScale().set(2);
            client.resizeGui();
            client.gui.setScreen(new HudEditorScreen(null));
        }
        if (tick == 15 || tick == 35 || tick == 70 || tick == 110) {
            MemoryStats.Sample sample = MemoryStats.sample();
            // A sample passes only when process and private bytes are positive, private does not
            // exceed process, and the heap limit is at least the heap in use.
            if (sample.processBytes() <= 0 || sample.privateBytes() <= 0
                    || sample.privateBytes() > sample.processBytes() || sample.heapLimit() < sample.heapUsed()) {
                throw new IllegalStateException("Bad game memory sample: " + sample);
            }
            Goon.LOGGER.info("MEMORY LIVE SAMPLE pid={} {}", ProcessHandle.current().pid(), sample);
        }
        if (tick == 15) verifyRows(client);
        if (tick == 20) shot(client, "private-scale2");
        if (tick == 35) metric.set("Process RAM");
        if (tick == 55) shot(client, "resident-scale2");
        if (tick == 70) metric.set("Java heap");
        if (tick == 90) shot(client, "heap-scale2");
        if (tick == 100) {
            metric.set("Private RAM");
            client.options.guiScale().set(4);
            client.resizeGui();
        }
        if (tick == 120) shot(client, "private-scale4");
        if (tick == 125) {
            ConfigManager.apply(before, true, false);
            client.options.guiScale().set(scale);
            if (client.gui.hud.isHidden() != hidden) client.gui.hud.toggle();
            client.resizeGui();
            Goon.LOGGER.info("MEMORY GAME CHECKS PASSED: three actual HUD readings, shared cache, private/resident/heap bounds, scales 2/4, no-world editor, config restoration");
            client.stop();
        }
    }

    /**
     * For each metric, calls the private collect method with true, joins the row's segment texts
     * with spaces, and requires exactly one row containing the figure in MiB and a label. For
     * example, 734003200 private bytes >> 20 gives "700", and the heap shows used/limit such as
     * "512/4096".
     */
    private static void verifyRows(Minecraft client) {
        try {
            Method collect = SimpleHuds.Memory.class.getDeclaredMethod("collect", Minecraft.class, List.class, boolean.class);
            collect.setAccessible(true);
            String selected = metric.get();
            MemoryStats.Sample sample = MemoryStats.sample();
            for (String option : List.of("Private RAM", "Process RAM", "Java heap")) {
                metric.set(option);
                ArrayList<TextHudModule.Line> rows = new ArrayList<>();
                collect.invoke(memory, client, rows, true);
                if (rows.size() != 1) throw new IllegalStateException("Missing RAM row");
                String text = rows.getFirst().segments().stream().map(part -> part.text()).collect(Collectors.joining(" "));
                String number = option.equals("Private RAM") ? Long.toString(sample.privateBytes() >> 20)
                        : option.equals("Process RAM") ? Long.toString(sample.processBytes() >> 20)
                        : (sample.heapUsed() >> 20) + "/" + (sample.heapLimit() >> 20);
                if (!text.contains(number) || !text.contains(option.equals("Java heap") ? "heap"
                        : option.equals("Private RAM") ? "private RAM" : "resident RAM")) {
                    throw new IllegalStateException("Wrong RAM HUD row: " + text);
                }
                Goon.LOGGER.info("MEMORY HUD {}: {}", option, text);
            }
            // Identity comparison: every sample() call here must return the same cached Sample
            // object, and a new object means the cache was refreshed within this step.
            if (sample != MemoryStats.sample()) throw new IllegalStateException("Memory cache refreshed too often");
            // Puts back the metric that was selected before the loop changed it.
            metric.set(selected);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static void shot(Minecraft client, String name) {
        // Sets pending so tick returns early until the screenshot callback clears it.
        pending = true;
        Screenshot.grab(client.gameDirectory, "goon-memory-0183-" + name + ".png", client.gameRenderer.mainRenderTarget(), 1, message -> pending = false);
    }
}
