/*
 * Brightens the scene by raising the night-vision intensity in the lightmap state handed to the
 * static apply hook. It never lowers a stronger intensity that is already present, and it supplies
 * a white colour when none is set.
 */
package dev.zalvidor.client.modules.visual;

import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.NumberSetting;

import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Vector3f;

/**
 * Removes darkness. Works entirely on the lightmap render state by raising the vanilla
 * night-vision intensity; purely visual.
 */
public class Fullbright extends Module {

    /**
     * Set by the constructor; apply does nothing while it is null or the module is off.
     */
    private static Fullbright instance;
    private static final Vector3f WHITE = new Vector3f(1f, 1f, 1f);

    private final NumberSetting strength =
            add(new NumberSetting("strength", "Strength", 100.0, 10.0, 100.0, 5.0, "%"));

    public Fullbright() {
        super("fullbright", "Fullbright", "See in the dark without torches or potions", Category.VISUAL, false);
        instance = this;
    }

    /** Brightens the given lightmap state. */
    public static void apply(LightmapRenderState state) {
        if (instance == null || !instance.isEnabled()) {
            return;
        }
        // Uses max, so a stronger real night-vision effect is kept. For example, a strength of 60
        // gives at least 0.6.
        state.nightVisionEffectIntensity =
                Math.max(state.nightVisionEffectIntensity, instance.strength.floatValue() / 100f);
        // Assigns the shared WHITE vector by reference, and only when no colour is present.
        if (state.nightVisionColor == null) {
            state.nightVisionColor = WHITE;
        }
    }
}
