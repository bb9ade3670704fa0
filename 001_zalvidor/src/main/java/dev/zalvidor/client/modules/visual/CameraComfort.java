/*
 * Scales the hurt tilt, view bobbing and screen distortion values in the options render state
 * handed to the static apply hook, so only what is drawn changes. The constructor stores itself in
 * a static field, which is how apply reaches the settings. With the defaults, enabling the module
 * removes hurt tilt completely, turns bobbing off and leaves distortion at full strength until the
 * slider is lowered.
 */
package dev.zalvidor.client.modules.visual;

import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import net.minecraft.client.renderer.state.OptionsRenderState;

/**
 * Reduces vanillas motion-sickness sources: hurt tilt, walking view bob and screen distortion
 * effects. Applied to the OptionsRenderState, i.e. only what is drawn changes.
 */
public final class CameraComfort extends Module {
    /**
     * Set by the constructor; while it is null, or the module is off, apply leaves the state
     * untouched.
     */
    private static CameraComfort instance;

    private final NumberSetting hurt = add(new NumberSetting("hurt", "Hurt tilt (relative to vanilla)", 0.0, 0.0, 100.0, 5.0, "%"));

    private final BooleanSetting bob = add(new BooleanSetting("disable_bob", "Disable view bobbing", true));

    private final NumberSetting effects = add(new NumberSetting("effects", "Screen distortion (relative)", 100.0, 0.0, 100.0, 5.0, "%"));

    public CameraComfort() {
        super("camera_comfort", "Camera Comfort", "Reduce hurt tilt, walking bob and screen distortion",
                Category.VISUAL, false);
        instance = this;
    }

    /** Dampens the given render state. */
    public static void apply(OptionsRenderState state) {
        if (instance == null || !instance.isEnabled()) {
            return;
        }
        // Multiplies vanilla's own value instead of replacing it, so the setting is a percentage
        // of whatever vanilla computed: a tilt of 1.0 with the slider at 25 becomes 0.25, and 0
        // removes it.
        state.damageTiltStrength *= instance.hurt.get().doubleValue() / 100.0;
        if (instance.bob.isOn()) {
            state.bobView = false;
        }
        // Same scaling for distortion: 100 keeps vanilla's value and 50 halves it.
        state.screenEffectScale *= instance.effects.floatValue() / 100.0f;
    }
}
