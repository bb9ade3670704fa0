/*
 * Shifts, rolls and scales the first-person hand and item pose. Callers pass the pose stack, hand
 * and arm. apply does nothing when the module is missing or disabled, or for the offhand when that
 * setting is off. The arm sets a side sign that mirrors the horizontal offset and the roll for the
 * left arm.
 */
package dev.zalvidor.client.modules.visual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

public final class ViewModel extends Module {
    private static ViewModel instance;

    private final NumberSetting horizontal = add(new NumberSetting("horizontal", "Horizontal offset", 0d, -0.5d, 0.5d, 0.025d));
    private final NumberSetting vertical = add(new NumberSetting("vertical", "Vertical offset", 0d, -0.5d, 0.5d, 0.025d));
    private final NumberSetting depth = add(new NumberSetting("depth", "Depth offset", 0d, -0.5d, 0.5d, 0.025d));
    private final NumberSetting scale = add(new NumberSetting("scale", "Hand and item size", 100d, 50d, 150d, 5d, "%"));
    private final NumberSetting rotation = add(new NumberSetting("rotation", "Hand roll", 0d, -45d, 45d, 1d, " deg"));
    /**
     * With && binding tighter than ||, this setting is checked only for the off hand. The main
     * hand is adjusted whenever the module is on.
     */
    private final BooleanSetting offhand = add(new BooleanSetting("offhand", "Apply to offhand", true));

    public ViewModel() {
        super("view_model", "View Model", "Adjust first-person item and hand position, size and roll. Maps keep their native layout.", Category.VISUAL, false);
        instance = this;
    }

    public static void apply(PoseStack pose, InteractionHand hand, HumanoidArm arm) {
        if (instance == null || !instance.isEnabled()
                || hand == InteractionHand.OFF_HAND && !instance.offhand.isOn()) return;
        // For example, a horizontal offset of 0.1 moves the right arm by +0.1 and the left arm by
        // -0.1.
        float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
        pose.translate(side * instance.horizontal.get().doubleValue(), instance.vertical.get().doubleValue(), instance.depth.get().doubleValue());
        // The roll comes after the translation, so it pivots at the shifted point. Scale comes
        // last, so the offsets are not resized by it.
        pose.rotateDegrees(Axis.ZP, side * instance.rotation.floatValue());
        // The percentage becomes a uniform factor, for example 120 becomes 1.2.
        float size = instance.scale.floatValue() / 100f;
        pose.scale(size, size, size);
    }
}
