/*
 * Keeps eight ModeSetting slots, each holding one of the CHOICES, that QuickWheelScreen reads
 * through slot(index). Preset buttons overwrite all eight at once and mark the config dirty. The
 * class also runs a delayed screenshot: requestScreenshot remembers the current level and starts a
 * countdown, and sync, called repeatedly, counts down only while that level stays loaded with no
 * screen or overlay and a focused window. The countdown and remembered level are static and shared
 * across instances.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.QuickWheelScreen;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.ModeSetting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/** Persists the eight slot choices of the quick wheel. */
public final class QuickWheel extends Module {
    /**
     * The values each slot may hold; preset values must come from this list.
     */
    public static final String[] CHOICES = {
            "Add waypoint", "Screenshot", "Edit HUD", "Toggle shaders",
            "Projects", "Recovery", "Favorite 1", "Favorite 2",
            "Measurements", "Expedition", "Chat workspaces", "Screenshots",
            "Performance Notebook", "Cosmetics", "Share HUD", "Timers",
            "Sound Inspector", "Stopwatch", "None"
    };
    /**
     * Exactly eight entries, one per slot. Used as initial values, by the reset button, and by
     * slot() when no instance exists.
     */
    private static final String[] DEFAULTS = {
            "Add waypoint", "Screenshot", "Edit HUD", "Toggle shaders",
            "Projects", "Recovery", "Favorite 1", "Favorite 2"
    };
    private static QuickWheel instance;
    /**
     * Zero means no screenshot is pending.
     */
    private static int screenshotTicks;
    /**
     * Compared only by reference with mc.level, so it is kept as an Object.
     */
    private static Object screenshotWorld;
    private final ModeSetting[] slots = new ModeSetting[8];

    public QuickWheel() {
        super("quick_wheel", "Quick Wheel",
                "Choose eight shortcuts; hold a key, point and release",
                Category.UTILITY, false);
        instance = this;
        for (int i = 0; i < slots.length; i++) {
            // Keys run slot_1 to slot_8, and labels Slot 1 to Slot 8.
            slots[i] = add(new ModeSetting("slot_" + (i + 1), "Slot " + (i + 1),
                    DEFAULTS[i], CHOICES));
        }
        add(new ButtonSetting("adventure", "Adventure wheel", "Use", () -> preset(
                "Add waypoint", "Recovery", "Expedition", "Screenshot",
                "Chat workspaces", "Performance Notebook", "Favorite 1", "Favorite 2")));
        add(new ButtonSetting("builder", "Builder wheel", "Use", () -> preset(
                "Measurements", "Projects", "Expedition", "Screenshot",
                "Edit HUD", "Toggle shaders", "Favorite 1", "Favorite 2")));
        add(new ButtonSetting("reset_slots", "Restore default wheel", "Reset",
                () -> preset(DEFAULTS)));
        add(new ButtonSetting("preview", "Open wheel; click a choice or press Enter",
                "Open wheel", () -> {
                    Minecraft mc = Minecraft.getInstance();
                    mc.gui.setScreen(new QuickWheelScreen(mc.gui.screen(), -1));
                }));
    }

    /**
     * Needs at least eight values; fewer throw ArrayIndexOutOfBoundsException, and extra values
     * are ignored.
     */
    private void preset(String... values) {
        for (int i = 0; i < slots.length; i++) slots[i].set(values[i]);
        ConfigManager.markDirty();
    }

    public static String slot(int index) {
        // Only indexes 0 to 7 are valid, matching the eight slots.
        if (index < 0 || index >= 8) throw new IllegalArgumentException("Invalid wheel slot");
        // Without a constructed module, the default for that slot is returned.
        return instance == null ? DEFAULTS[index] : instance.slots[index].get();
    }

    public static boolean active() { return instance != null && instance.isEnabled(); }

    public static void requestScreenshot() {
        Minecraft mc = Minecraft.getInstance();
        screenshotWorld = mc.level;
        // A request made while a countdown is running restarts it at 3 with the current level.
        screenshotTicks = 3;
    }

    public static void sync(Minecraft mc) {
        if (screenshotTicks == 0) return;
        // Each call that meets every condition counts one step: 3 goes to 2, then 1, then 0, and
        // the grab happens on the third such call.
        if (mc.level != null && mc.level == screenshotWorld && mc.gui.screen() == null
                && mc.gui.overlay() == null && mc.isWindowActive()) {
            if (--screenshotTicks == 0) {
                Screenshot.grab(mc, false);
                screenshotWorld = null;
            }
        } else {
            // Any failed condition (level changed, screen or overlay open, window unfocused)
            // cancels the pending screenshot instead of pausing it.
            screenshotTicks = 0;
            screenshotWorld = null;
        }
    }
}
