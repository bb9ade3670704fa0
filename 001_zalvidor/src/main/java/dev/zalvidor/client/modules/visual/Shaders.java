/*
 * Provides a toggle that turns Iris shaders on or off and a button that opens the Iris pack
 * screen, with the current screen passed as its parent. The module's enabled flag follows what
 * Iris reports. Enabling or disabling goes through apply, which stops if Iris is not loaded. If no
 * pack is chosen, apply opens the pack screen instead. Otherwise it asks Iris to switch and then
 * calls sync, which reads the real Iris state back into the module and marks the config dirty when
 * the two differ.
 */
package dev.zalvidor.client.modules.visual;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.modules.hud.FeedbackHud;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class Shaders extends Module {
    /**
     * Set by the constructor so the static sync can reach the module; sync does nothing while it
     * is null.
     */
    private static Shaders instance;

    public Shaders() {
        super("shaders", "Shaders", "Switch the selected Iris shader pack on or off, or choose a pack.", Category.VISUAL, false);
        instance = this;
        add(new ButtonSetting("packs", "Shader pack selection", "Choose shader pack", () -> {
            Minecraft mc = Minecraft.getInstance();
            // The Iris API is called only when the mod is loaded; otherwise the button does
            // nothing.
            if (available()) mc.gui.setScreen((Screen) IrisApi.getInstance().openMainIrisScreenObj(mc.gui.screen()));
        }));
    }

    public static boolean available() {
        return FabricLoader.getInstance().isModLoaded("iris");
    }

    public static void sync() {
        if (instance == null || !available()) return;
        // Shaders count as on only when Iris's flag is set and a non-blank pack name exists, so an
        // enabled flag with no pack reads as off.
        boolean on = IrisApi.getInstance().getConfig().areShadersEnabled()
                && Iris.getIrisConfig().getShaderPackName().filter(s -> !s.isBlank()).isPresent();
        // Changes state and dirties the config only on a mismatch, so repeated calls that agree
        // cost nothing.
        if (instance.isEnabled() != on) {
            instance.loadEnabled(on);
            ConfigManager.markDirty();
        }
    }

    @Override
    protected void onEnable() {
        apply(true);
    }

    @Override
    protected void onDisable() {
        apply(false);
    }

    private void apply(boolean on) {
        if (!available()) {
            loadEnabled(false);
            FeedbackHud.post("shaders", "Shaders", "Iris is not installed", false);
            return;
        }
        // Enabling with an absent or blank pack name resets the module to off and sends the player
        // to pick a pack, rather than applying nothing.
        if (on && Iris.getIrisConfig().getShaderPackName().filter(s -> !s.isBlank()).isEmpty()) {
            loadEnabled(false);
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen((Screen) IrisApi.getInstance().openMainIrisScreenObj(mc.gui.screen()));
            FeedbackHud.post("shaders", "Shaders", "Choose a shader pack first", false);
            return;
        }
        try {
            IrisApi.getInstance().getConfig().setShadersEnabledAndApply(on);
            // Re-reads Iris so the module shows the state Iris actually reached.
            sync();
        } catch (RuntimeException e) {
            Goon.LOGGER.warn("Couldn't change shader state", e);
            // On failure the module falls back to whatever state Iris still reports.
            sync();
            FeedbackHud.post("shaders", "Shaders", "Couldn't apply this pack. Check Iris settings.", false);
        }
    }
}
