/*
 * Holds the client's interface appearance settings and exposes them through static getters that
 * the rest of the GUI reads. When the module is disabled or not yet constructed, each getter
 * returns a fixed fallback instead of the stored setting: theme "Noir", automatic HUD, hints on,
 * blur 2, glass material, 0.97 opacity, "Panorama" background, no glass hotbar or chat, and
 * vanilla main and pause menus. The constructor also registers a row of buttons that act as
 * shortcuts to the client's tool screens. Each button opens its screen with the current screen as
 * its parent, or runs an action directly.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.config.ProfileStore;
import dev.zalvidor.client.gui.ChatWorkspaceScreen;
import dev.zalvidor.client.gui.CosmeticsScreen;
import dev.zalvidor.client.gui.HudExchangeScreen;
import dev.zalvidor.client.gui.LoadoutScreen;
import dev.zalvidor.client.gui.PerformanceScreen;
import dev.zalvidor.client.gui.ProjectScreen;
import dev.zalvidor.client.gui.RecoveryScreen;
import dev.zalvidor.client.gui.ScreenshotScreen;
import dev.zalvidor.client.gui.ShortcutScreen;
import dev.zalvidor.client.gui.SoundInspectorScreen;
import dev.zalvidor.client.gui.StopwatchScreen;
import dev.zalvidor.client.gui.StudioScreen;
import dev.zalvidor.client.gui.Themes;
import dev.zalvidor.client.gui.TimerScreen;
import dev.zalvidor.client.gui.render.Backdrop;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.tools.ToolScreens;

import net.minecraft.client.Minecraft;

public class Interface extends Module {
    public static final int DEFAULT_ACCENT = 0xFF3DDC97;
    /**
     * Set by the constructor; every static getter reads settings through this reference.
     */
    private static Interface instance;

    /**
     * The default "Noir" is also the fallback that theme() uses while the module is off.
     */
    private final ModeSetting theme = add(new ModeSetting("theme", "Theme", "Noir", Themes.names()));
    private final ModeSetting hudArrangement = add(new ModeSetting("hud_arrangement", "HUD arrangement",
            "Auto", "Auto", "Manual"));
    private final BooleanSetting hints = add(new BooleanSetting("hints", "Key hints in menus", true));
    /**
     * Range 0 to 10 in steps of 1. The default of 2 matches the fallback in blur().
     */
    private final NumberSetting blur = add(new NumberSetting("menu_blur", "Background blur", 2, 0, 10, 1));
    /**
     * Stored as a percentage from 60 to 100. panelOpacity() turns it into a fraction, so 97
     * becomes 0.97.
     */
    private final NumberSetting opacity = add(new NumberSetting("panel_opacity", "Panel opacity", 97, 60, 100, 1, "%"));
    private final ModeSetting material = add(new ModeSetting("menu_material", "ClickGUI material", "Glass", "Glass", "Solid"));
    private final BooleanSetting mainMenu = add(new BooleanSetting("main_menu", "Goon Client main menu", true));
    private final BooleanSetting pauseMenu = add(new BooleanSetting("pause_menu", "Goon Client pause menu", true));
    private final BooleanSetting glassHotbar = add(new BooleanSetting("glass_hotbar", "Glass hotbar", true));
    private final BooleanSetting glassChat = add(new BooleanSetting("glass_chat", "Glass chat backgrounds", true));
    /**
     * Only these four names can be stored. menuBackground() returns "Panorama" when the module is
     * off, even though the setting's default is "Goon".
     */
    private final ModeSetting menuBackground = add(new ModeSetting(
            "menu_background", "Menu background", "Goon", "Goon", "Custom image", "Panorama", "Solid"));

    public Interface() {
        super("interface", "Interface",
                "Accent colour, blur, panel opacity, menu background and the Goon Client main and pause menus",
                Category.UTILITY, true);
        instance = this;
        add(new ButtonSetting("sound_inspector",
                "Sound Inspector: noisy effects and temporary levels",
                "Open", () -> { Minecraft mc = Minecraft.getInstance(); mc.gui.setScreen(new SoundInspectorScreen(mc.gui.screen())); }));
        add(new ButtonSetting("stopwatch", "Session Stopwatch: farm runs and lap checkpoints",
                "Open", () -> { Minecraft mc = Minecraft.getInstance(); mc.gui.setScreen(new StopwatchScreen(mc.gui.screen())); }));
        add(new ButtonSetting("timers", "Session countdowns and reminders", "Open", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new TimerScreen(mc.gui.screen()));
        }));
        add(new ButtonSetting("hud_share", "Share HUD setup with friends", "Open", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new HudExchangeScreen(mc.gui.screen()));
        }));
        add(new ButtonSetting("recovery", "Recovery checklist", "Open", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new RecoveryScreen(mc.gui.screen()));
        }));
        add(new ButtonSetting("chat_workspace", "Search chat and saved bookmarks", "Open", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new ChatWorkspaceScreen(mc.gui.screen()));
        }));
        add(new ButtonSetting("projects", "Build projects and friend sharing", "Open", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new ProjectScreen(mc.gui.screen()));
        }));
        add(new ButtonSetting("loadouts", "Cosmetic loadouts", "Open", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new LoadoutScreen(mc.gui.screen()));
        }));
        // Passed as a method reference, so ToolScreens decides what to open.
        add(new ButtonSetting("measurements", "Saved build measurements", "Open", ToolScreens::measurements));
        // Runs the layout at once on the current profile rather than opening a screen.
        add(new ButtonSetting("hud_fit", "Arrange enabled HUD panels", "Auto layout", () -> ProfileStore.arrangeCurrent()));
        add(new ButtonSetting("profiles", "Saved module and HUD setups", "Configs", () -> {
            Minecraft mc = Minecraft.getInstance();
            // Opens the studio directly on its configs page.
            mc.gui.setScreen(new StudioScreen(mc.gui.screen(), StudioScreen.Page.CONFIGS));
        }));
        add(new ButtonSetting("wardrobe", "Goon cosmetics", "Wardrobe", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new CosmeticsScreen(mc.gui.screen()));
        }));
        // Opens the folder where custom background images are placed.
        add(new ButtonSetting("backgrounds_folder",
                "Background image (.png or .jpg)", "Open folder", Backdrop::openFolder));
        add(new ButtonSetting("performance_preset", "Performance presets", "Open", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new PerformanceScreen(mc.gui.screen()));
        }));
        add(new ButtonSetting("shortcuts", "Shortcut overview", "Open", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new ShortcutScreen(mc.gui.screen()));
        }));
        add(new ButtonSetting("screenshots", "Screenshot manager", "Open", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new ScreenshotScreen(mc.gui.screen()));
        }));
    }

    /**
     * Gate for the getters below; a missing instance counts as inactive.
     */
    private static boolean active() { return instance != null && instance.isEnabled(); }

    /**
     * The accent always comes from the resolved theme, so it follows the theme setting, or Noir
     * while the module is off.
     */
    public static int accent() { return theme().accent(); }
    public static Themes.Theme theme() { return Themes.find(active() ? instance.theme.get() : "Noir"); }
    /**
     * Returns true when the module is off, so HUD panels are arranged automatically unless the
     * module is on and set to "Manual".
     */
    public static boolean autoHud() { return !active() || instance.hudArrangement.is("Auto"); }
    /**
     * Writes the setting whenever an instance exists, even if the module is disabled.
     */
    public static void automaticHud() { if (instance != null) instance.hudArrangement.set("Auto"); }
    public static boolean hints() { return !active() || instance.hints.isOn(); }
    /**
     * Flips the stored flag and marks the config dirty so the change is saved. While the module is
     * off, hints() still returns true whatever is stored.
     */
    public static void toggleHints() {
        if (instance != null) { instance.hints.set(!instance.hints.isOn()); ConfigManager.markDirty(); }
    }
    public static int blur() { return active() ? instance.blur.intValue() : 2; }
    /**
     * Glass is the default outcome: only an enabled module with "Solid" selected turns it off.
     */
    public static boolean glassMenu() { return !active() || instance.material.is("Glass"); }
    /**
     * Unlike the menu material, the glass hotbar and glass chat need the module to be enabled;
     * otherwise they are off.
     */
    public static boolean glassHotbar() { return active() && instance.glassHotbar.isOn(); }
    public static boolean glassChat() { return active() && instance.glassChat.isOn(); }
    public static float panelOpacity() { return active() ? instance.opacity.floatValue() / 100f : 0.97f; }
    /**
     * Returns the stored mode name as it is; callers compare against the names listed in the
     * setting.
     */
    public static String menuBackground() { return active() ? instance.menuBackground.get() : "Panorama"; }
    /** A closed Interface module must leave vanilla menus untouched. */
    public static boolean customMainMenu() { return active() && instance.mainMenu.isOn(); }
    /**
     * Same rule as the main menu: vanilla unless the module is on and the option is set.
     */
    public static boolean customPauseMenu() { return active() && instance.pauseMenu.isOn(); }
}
