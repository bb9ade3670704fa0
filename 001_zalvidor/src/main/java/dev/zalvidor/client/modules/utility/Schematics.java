/*
 * Keeps the loaded Litematica config in line with this module. sync computes each mirrored toggle
 * as "module active and matching setting on", with rendering following the module alone, and
 * writes only values that differ from Litematica's current ones. When the module is inactive,
 * every mirrored toggle and the placement restriction end up false. Enabling without Litematica
 * installed reverts the enabled state and posts a feedback message instead.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.modules.hud.FeedbackHud;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.gui.GuiMainMenu;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigBooleanHotkeyed;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/** Mirrors this module's settings into Litematica's tool, rendering, easy place and pick-block toggles. */
public final class Schematics extends Module {
    private static Schematics instance;
    /**
     * Each of these settings only takes effect while the module is active; sync forces its
     * Litematica counterpart off otherwise.
     */
    private final BooleanSetting pick = add(new BooleanSetting("pick", "Schematic pick-block", true));
    private final BooleanSetting easy = add(new BooleanSetting("easy_place", "Easy place (only where permitted)", false));
    private final BooleanSetting tool = add(new BooleanSetting("tool", "Use schematic tool (stick)", false));

    public Schematics() {
        super("schematics", "Schematics",
                "Blueprints on demand. Stick tool is a separate, opt-in setting.",
                Category.UTILITY, false);
        instance = this;
        add(new ButtonSetting("manage", "Blueprints and materials",
                "Open Litematica", () -> {
                    Minecraft mc = Minecraft.getInstance();
                    // The button does nothing when Litematica is not loaded.
                    if (available()) mc.gui.setScreen(new GuiMainMenu().setParent(mc.gui.screen()));
                }));
    }

    /**
     * Checks the Fabric loader for the mod id "litematica". Every access to Litematica in this
     * class sits behind this check.
     */
    public static boolean available() { return FabricLoader.getInstance().isModLoaded("litematica"); }
    public static boolean active() { return instance != null && instance.isEnabled(); }

    public static void sync() {
        // Does nothing before construction or without Litematica, leaving its config untouched.
        if (instance == null || !available()) return;

        boolean on = active();
        ConfigBoolean toolItem = Configs.Generic.TOOL_ITEM_ENABLED;
        // Compares before setting so an unchanged value is never written again. The same pattern
        // repeats for each toggle below.
        if (toolItem.getBooleanValue() != (on && instance.tool.isOn())) toolItem.setBooleanValue(on && instance.tool.isOn());

        ConfigBooleanHotkeyed visual = Configs.Visuals.ENABLE_RENDERING;
        // Rendering depends only on the module state, with no separate setting.
        if (visual.getBooleanValue() != on) visual.setBooleanValue(on);

        ConfigBoolean easy = Configs.Generic.EASY_PLACE_MODE;
        if (easy.getBooleanValue() != (on && instance.easy.isOn())) easy.setBooleanValue(on && instance.easy.isOn());
        ConfigBoolean pickBlock = Configs.Generic.PICK_BLOCK_ENABLED;
        if (pickBlock.getBooleanValue() != (on && instance.pick.isOn())) pickBlock.setBooleanValue(on && instance.pick.isOn());

        // Placement restriction is switched off whenever the module is off.
        if (!on) {
            ConfigBoolean restriction = Configs.Generic.PLACEMENT_RESTRICTION;
            // Only cleared here. The module never switches the restriction on.
            if (restriction.getBooleanValue()) restriction.setBooleanValue(false);
        }
    }

    @Override protected void onEnable() {
        if (!available()) {
            // Reverts the enabled state before posting the notice.
            loadEnabled(false);
            FeedbackHud.post("schematics", "Schematics", "Litematica is not installed", false);
        } else {
            sync();
        }
    }

    /**
     * sync decides from active() at the moment of the call; when that reports inactive, all
     * mirrored toggles are cleared.
     */
    @Override protected void onDisable() { sync(); }
}
