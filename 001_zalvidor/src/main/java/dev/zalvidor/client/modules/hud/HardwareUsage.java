/*
 * Samples system and process CPU load at most once per second on ticks, and shows them with a GPU
 * frame-load figure as text lines; a value that could not be measured stays at -1 and shows as
 * N/A. Game CPU is the process CPU-time delta divided by the wall-time delta and by the processor
 * count, so it needs two samples before it has a value. The static instance lets needsGpuTiming
 * report whether the figure is wanted right now.
 */
package dev.zalvidor.client.modules.hud;

import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.time.Duration;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class HardwareUsage extends TextHudModule {
    private static HardwareUsage instance;

    private final BooleanSetting systemCpu = add(new BooleanSetting("system_cpu", "Show whole-system CPU", true));
    private final OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
    private long lastSample, lastCpu = -1L, lastWall;
    private double cpu = -1.0, gameCpu = -1.0, gpu = -1.0;

    public HardwareUsage() {
        super("hardware_usage", "Hardware Usage",
                "CPU usage and GPU frame load. GPU is Minecraft render time as a share of frame time, not whole-system usage.",
                Category.HUD, false, HudPosition.leftColumn(88));
        instance = this;
    }

    @Override
    protected Icons.Icon icon() {
        return Icons.Icon.CHIP;
    }

    /** GPU timing is only needed while this HUD is enabled and a world is loaded. */
    public static boolean needsGpuTiming() {
        return instance != null && instance.isEnabled() && Minecraft.getInstance().level != null;
    }

    @Override
    public void onTick(Minecraft mc) {
        long now = System.nanoTime();
        // Throttles sampling to once per second, which also makes the game CPU delta span about
        // one second.
        if (now - lastSample < 1_000_000_000L) return;
        lastSample = now;

        try {
            // The extended bean's getCpuLoad returns a 0..1 fraction, so it is scaled to percent;
            // a negative result, meaning not available, shows as N/A through percent.
            cpu = os instanceof com.sun.management.OperatingSystemMXBean bean
                    ? bean.getCpuLoad() * 100.0 : -1.0;
        } catch (RuntimeException ignored) {
            cpu = -1.0;
        }

        long currentCpu = ProcessHandle.current().info().totalCpuDuration()
                .map(Duration::toNanos).orElse(-1L);
        // Example: 2 s of process CPU over 1 s of wall time on 8 processors gives 200 / 8 = 25%;
        // the first sample, or a missing or decreasing CPU time, gives -1.
        gameCpu = lastCpu >= 0L && currentCpu >= lastCpu && lastWall > 0L
                ? ((currentCpu - lastCpu) * 100.0 / (now - lastWall))
                / Math.max(1, os.getAvailableProcessors()) : -1.0;
        lastCpu = currentCpu;
        lastWall = now;

        double measuredGpu = mc.getGpuUtilization();
        gpu = mc.level != null && Double.isFinite(measuredGpu) && measuredGpu > 0.0
                ? Math.min(100.0, measuredGpu) : -1.0;
    }

    @Override
    protected void onDisable() {
        // Resetting the baselines makes the next enable wait a full sample before showing game
        // CPU, instead of averaging across the disabled gap.
        lastSample = 0L;
        lastCpu = -1L;
        lastWall = 0L;
        gpu = gameCpu = cpu = -1.0;
    }

    @Override
    protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
        if (systemCpu.isOn()) lines.add(new Line("CPU", percent(cpu)));
        lines.add(new Line("Game CPU", percent(gameCpu)));
        lines.add(new Line("GPU frame", percent(gpu)));
    }

    private static String percent(double value) {
        // Anything negative, NaN or infinite shows as N/A; larger values are capped at 100 and
        // rounded, so 37.6 shows as 38%.
        return Double.isFinite(value) && value >= 0.0 ? Math.round(Math.min(100.0, value)) + "%" : "N/A";
    }
}
