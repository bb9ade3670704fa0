/*
 * Runs a scripted, tick-driven check of HUD code sharing inside a development client and stops the
 * game when every step passes. Once registered, each end-of-tick call advances a counter, and
 * fixed tick counts trigger the steps. At tick 20 it saves the config, GUI scale, HUD visibility
 * and clipboard, runs non-UI fixtures, then opens the exchange screen. Later steps press the
 * screen's buttons through reflection, take screenshots, disconnect, and repeat copy and paste
 * with no world loaded. Static fields carry state between ticks, and the last step restores what
 * was saved before stopping.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.config.HudExchange;
import dev.zalvidor.client.config.ProfileStore;
import dev.zalvidor.client.gui.CompanionScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudExchangeScreen;
import dev.zalvidor.client.gui.MessageDetailScreen;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.module.setting.Setting;
import dev.zalvidor.client.tools.ChatArchive;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;

public final class DevHudShareChecks {
    /**
     * ticks counts the ticks that actually ran after startup, checks counts assertions for the
     * final log line, and scale keeps the original GUI scale for tick 120.
     */
    private static int ticks, checks, scale;
    /**
     * started latches on the first tick with a player and level, so ticks keep running after the
     * disconnect at tick 85; pending pauses the tour while a screenshot is in flight.
     */
    private static boolean started, pending, hidden;
    private static String clipboard;
    private static JsonObject before;
    private static HudExchangeScreen screen;
    private static HudExchange.Card card;

    /**
     * Counts every assertion and throws with the label, so the catch in tick reports which check
     * failed.
     */
    private static void check(boolean v, String label) {
        checks++;
        if (!v) throw new IllegalStateException(label);
    }

    /**
     * Walks from the runtime class up through its superclasses, because getDeclaredField only sees
     * fields declared on that exact class; it throws once Object's parent, null, is reached.
     */
    private static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Clicks the centre of the first hit whose key() matches, scaled to window pixels; for example
     * x=10, w=40 and scale 2 give (10 + 20) * 2 = 60. The accessors must be declared on the hit's
     * own class, and an unmatched key throws.
     */
    private static void click(CompanionScreen screen, String key) throws Exception {
        for (Object h : (List<?>) field(screen, "hits")) {
            Class<?> c = h.getClass();
            Method k = c.getDeclaredMethod("key");
            k.setAccessible(true);
            if (!k.invoke(h).equals(key)) continue;
            float[] v = new float[4];
            String[] names = {"x", "y", "w", "h"};
            for (int i = 0; i < 4; i++) {
                Method m = c.getDeclaredMethod(names[i]);
                m.setAccessible(true);
                v[i] = (float) m.invoke(h);
            }
            float s = (float) field(screen, "scale");
            screen.mouseClicked(new MouseButtonEvent((v[0] + v[2] / 2) * s, (v[1] + v[3] / 2) * s, new MouseButtonInfo(1, 0)), false);
            return;
        }
        throw new IllegalStateException("Missing action " + key);
    }

    /**
     * Without both the system property and a development environment, the tick handler is never
     * registered and nothing else here runs.
     */
    public static void init() {
        if (!Boolean.getBoolean("zalvidor.hudShareChecks") || !FabricLoader.getInstance().isDevelopmentEnvironment())
            return;
        ClientTickEvents.END_CLIENT_TICK.register(DevHudShareChecks::tick);
    }

    /**
     * Passes only if decode throws something; a code that decodes successfully fails the check
     * under the given label.
     */
    private static void reject(String code, String label) {
        boolean bad = false;
        try {
            HudExchange.decode(code);
        } catch (Exception e) {
            bad = true;
        }
        check(bad, label);
    }

    /**
     * Builds a code straight from arbitrary JSON, bypassing encode, so decode's validation can be
     * fed hand-made roots in URL-safe Base64 without padding.
     */
    private static String raw(JsonObject root) {
        return "GOON-HUD1:" + Base64.getUrlEncoder().withoutPadding().encodeToString(root.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void fixtures(Minecraft mc) throws Exception {
        // nanoTime keeps the name unique on each run, and the non-ASCII character exercises UTF-8
        // in the round trip.
        card = HudExchange.capture("Friend " + System.nanoTime() + " ☀");
        String code = HudExchange.encode(card);
        HudExchange.Card decoded = HudExchange.decode(code);
        check(decoded.settings().equals(card.settings()) && decoded.name().equals(card.name()), "Roundtrip Unicode");
        check(card.settings().getAsJsonObject("modules").size() == ModuleManager.hudModules().size(), "All HUDs included");
        check(!card.settings().getAsJsonObject("modules").has("interface") && !code.contains("token"), "HUD scope");
        for (var e : card.settings().getAsJsonObject("modules").entrySet()) {
            check(!e.getValue().getAsJsonObject().has("favorite"), "Favorites excluded");
            check(e.getValue().getAsJsonObject().getAsJsonObject("settings").entrySet().stream().noneMatch(v -> v.getValue().isJsonNull()), "Buttons excluded");
        }
        reject("x", "Prefix");
        // A payload of 92,160 characters after a valid prefix must be refused by length.
        reject("GOON-HUD1:" + "x".repeat(92_160), "Code cap");
        reject("GOON-HUD1:%%%", "Base64");
        reject("GOON-HUD1:" + Base64.getUrlEncoder().encodeToString(new byte[]{(byte) 0xff}), "Malformed UTF8");
        reject("GOON-HUD1:" + Base64.getUrlEncoder().encodeToString("{\"version\":1,\"version\":1}".getBytes(StandardCharsets.UTF_8)), "Duplicate field");
        // Each following step breaks one field, rejects the result, then restores that field, so
        // every rejection tests a single fault; re-adding a property replaces the earlier value.
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        root.addProperty("minecraft", "26.3");
        root.addProperty("name", card.name());
        root.add("settings", card.settings().deepCopy());
        root.addProperty("minecraft", "1.8.9");
        reject(raw(root), "Minecraft mismatch");
        root.addProperty("minecraft", "26.3");
        root.addProperty("secret", "unexpected");
        reject(raw(root), "Unknown root");
        root.remove("secret");
        var mods = root.getAsJsonObject("settings").getAsJsonObject("modules");
        var fps = mods.getAsJsonObject("fps");
        mods.add("chat_workspace", new JsonObject());
        reject(raw(root), "NonHUD rejected");
        mods.remove("chat_workspace");
        fps.addProperty("anchorX", 1.01);
        reject(raw(root), "Anchor range");
        fps.addProperty("anchorX", card.settings().getAsJsonObject("modules").getAsJsonObject("fps").get("anchorX").getAsDouble());
        fps.addProperty("offsetX", 1.5);
        reject(raw(root), "Integer offset");
        fps.addProperty("offsetX", 0);
        fps.getAsJsonObject("settings").addProperty("scale", 999);
        reject(raw(root), "Number bounds");
        fps.getAsJsonObject("settings").addProperty("scale", 1);
        // The value is reset before removal, so only the missing key makes this code invalid.
        fps.getAsJsonObject("settings").remove("scale");
        reject(raw(root), "Missing option cannot silently reset");
        // With nothing changed since capture, the diff still has exactly one line.
        check(HudExchange.diff(card).size() == 1, "No changes summary");
        var hud = ModuleManager.hudModules().stream().filter(h -> h.id().equals("fps")).findFirst().orElseThrow();
        // Toggling, rescaling and moving fps should give at least three diff lines, one of them
        // mentioning position.
        hud.toggle();
        hud.scale.set(0.5d);
        hud.setPosition(dev.zalvidor.client.hud.HudPosition.topLeft(77, 88));
        check(HudExchange.diff(card).stream().anyMatch(l -> l.contains("position")) && HudExchange.diff(card).size() >= 3, "Typed changes");
        // State is taken after the fps edits, so import must leave those edits in place, and a
        // second import of the same card must add a distinct profile.
        var state = ConfigManager.capture();
        check(ProfileStore.importHud(card).ok(), "Import save");
        check(ConfigManager.capture().equals(state), "Import never applies");
        check(ProfileStore.importHud(card).ok(), "Name suffix");
        var saved = ProfileStore.list().stream().filter(p -> !p.builtin() && p.name().startsWith(card.name())).toList();
        check(saved.size() == 2 && !saved.getFirst().id().equals(saved.getLast().id()), "New identities");
        // Loading applies the card, so fps's enabled flag must match the card's, and undo must
        // return the captured state exactly.
        check(ProfileStore.load(saved.getFirst()).ok(), "Load reviewed HUD");
        check(hud.isEnabled() == card.settings().getAsJsonObject("modules").getAsJsonObject("fps").get("enabled").getAsBoolean(), "HUD applied");
        check(ProfileStore.undo().ok() && ConfigManager.capture().equals(state), "Exact Undo");
        // Putting a directory where modules.json lives makes writing it fail; the finally block
        // restores the real file even when the check throws.
        var file = ConfigManager.dir().resolve("modules.json");
        var backup = file.resolveSibling("modules.fixture-backup");
        Files.move(file, backup);
        Files.createDirectory(file);
        try {
            check(!ProfileStore.load(saved.getFirst()).ok() && ConfigManager.capture().equals(state), "Load write failure rolls back");
        } finally {
            Files.delete(file);
            Files.move(backup, file);
        }
        NumberSetting number = new NumberSetting("test", "Test", 0.6d, 0.15d, 0.95d, 0.2d);
        // Invalid inputs must leave the previous value of 0.6 in place, and out-of-range inputs
        // must end up between 0.15 and 0.95.
        number.set(Double.NaN);
        check(number.get() == 0.6d, "NaN ignored");
        number.set(Double.POSITIVE_INFINITY);
        check(number.get() == 0.6d, "Infinity ignored");
        number.set(null);
        check(number.get() == 0.6d, "Null ignored");
        number.set(100d);
        check(number.get() <= 0.95d, "Rounded maximum clamped");
        number.set(-100d);
        check(number.get() >= 0.15d, "Rounded minimum clamped");
        // Each numeric setting of every module is driven to its own min and max and must stay in
        // range; its earlier value is written back afterwards.
        for (dev.zalvidor.client.module.Module m : ModuleManager.all()) for (Setting<?> setting : m.settings())
            if (setting instanceof NumberSetting n) {
                double keep = n.get();
                n.set(n.min());
                check(n.get() >= n.min() && n.get() <= n.max(), "All numeric minimums");
                n.set(n.max());
                check(n.get() >= n.min() && n.get() <= n.max(), "All numeric maximums");
                n.set(keep);
            }
        // before was captured at tick 20 ahead of this call, so this undoes the fps edits and the
        // load, and then persists that state.
        ConfigManager.apply(before, true, false);
        ConfigManager.save();
    }

    /**
     * pending makes tick return early until the screenshot callback clears it.
     */
    private static void shot(Minecraft mc, String name) {
        pending = true;
        Screenshot.grab(mc.gameDirectory, "goon-hud-share-0191-" + name + ".png", mc.gameRenderer.mainRenderTarget(), 1, m -> pending = false);
    }

    private static void tick(Minecraft mc) {
        // Waits for loading, any overlay and pending screenshots; before the first world join it
        // also waits for a player and level, which it no longer needs after the latch.
        if (!mc.isGameLoadFinished() || mc.gui.overlay() != null || pending || (!started && (mc.player == null || mc.level == null)))
            return;
        started = true;
        ticks++;
        mc.getFramerateLimitTracker().onInputReceived();
        try {
            if (ticks == 20) {
                before = ConfigManager.capture();
                scale = mc.options.guiScale().get();
                hidden = mc.gui.hud.isHidden();
                clipboard = mc.keyboardHandler.getClipboard();
                fixtures(mc);
                // Scale 2 is forced so the first review screenshot has a known layout.
                mc.options.guiScale().set(2);
                mc.resizeGui();
                screen = new HudExchangeScreen(null);
                mc.gui.setScreen(screen);
            }
            if (ticks == 35) {
                click(screen, "copy");
                check(mc.keyboardHandler.getClipboard().startsWith("GOON-HUD1:"), "Copy action");
                // After copying, every HUD is changed so the pasted code yields a long diff, with
                // more than 42 rows.
                ModuleManager.hudModules().forEach(h -> {
                    h.scale.set(0.5d);
                    h.setPosition(HudPosition.topLeft(70, 90));
                });
                click(screen, "paste");
                check(((List<?>) field(screen, "rows")).size() > 42, "UI diff list");
            }
            if (ticks == 45) {
                click(screen, "row:0");
                check(mc.gui.screen() instanceof MessageDetailScreen, "Full row reader");
            }
            if (ticks == 50) {
                check(((ChatArchive.Message) field(mc.gui.screen(), "message")).text().length() > 5, "Reader has actual change text");
                mc.gui.screen().onClose();
                check(mc.gui.screen() == screen, "Same parent returned");
            }
            if (ticks == 60) {
                // A second import click must not add another profile.
                click(screen, "import");
                int count = ProfileStore.list().size();
                click(screen, "import");
                check(ProfileStore.list().size() == count, "Exactly once UI save");
                shot(mc, "review-scale2");
            }
            if (ticks == 70) {
                float s = (float) field(screen, "scale");
                float x = (float) field(screen, "x"), y = (float) field(screen, "y");
                // A scroll at the origin lies outside the list and leaves scroll at 0; the second
                // point is offset from the panel origin and scaled to window pixels.
                screen.mouseScrolled(0, 0, 0, -100);
                check((float) field(screen, "scroll") == 0, "Outside scroll");
                screen.mouseScrolled((x + 80) * s, (y + 210) * s, 0, -100);
                check((float) field(screen, "scroll") > 0, "Inside scroll");
                // The key press must leave a non-empty focus key.
                screen.keyPressed(new KeyEvent(43, 0, 0));
                check(!((String) field(screen, "focus")).isEmpty(), "Tab focus");
                mc.options.guiScale().set(4);
                mc.resizeGui();
            }
            if (ticks == 85) {
                shot(mc, "review-scale4");
                // Closing must restore the HUD visibility saved at tick 20; the screen is then
                // reopened over a title-screen parent with no world loaded.
                screen.onClose();
                check(mc.gui.hud.isHidden() == hidden, "HUD visibility restored");
                mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                screen = new HudExchangeScreen(new GoonTitleScreen());
                mc.gui.setScreen(screen);
            }
            if (ticks == 105) {
                click(screen, "copy");
                click(screen, "paste");
                check(field(screen, "preview") != null, "No-world share");
                shot(mc, "no-world");
            }
            // Restores config, GUI scale, HUD visibility and clipboard from tick 20, logs the
            // assertion count and stops the client.
            if (ticks == 120) {
                screen.onClose();
                check(mc.gui.screen() instanceof GoonTitleScreen, "No-world return");
                mc.gui.setScreen(null);
                ConfigManager.apply(before, true, false);
                ConfigManager.save();
                mc.options.guiScale().set(scale);
                mc.resizeGui();
                if (mc.gui.hud.isHidden() != hidden) mc.gui.hud.toggle();
                mc.keyboardHandler.setClipboard(clipboard);
                Goon.LOGGER.info("HUD SHARE CHECKS PASSED: {} assertions; bounded codes/scope/diff/import/Undo/failed saves/all sliders/UI/scales/no-world.", checks);
                mc.stop();
            }
        } catch (Exception e) {
            // clipboard is null if the failure came before tick 20 saved it, so it is only
            // restored when set; the tick number is kept in the message.
            if (clipboard != null) mc.keyboardHandler.setClipboard(clipboard);
            throw new IllegalStateException("HUD share tour failed at " + ticks, e);
        }
    }
}
