/*
 * Wraps the point where the environment attribute builder creates a timeline track sampler, so the
 * clock that a sampler reads can be swapped at the moment it is created.
 */
package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvidor.client.modules.visual.TimeChanger;

import net.minecraft.client.ClientClockManager;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.timeline.AttributeTrackSampler;
import net.minecraft.world.timeline.Timeline;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * On the client, samples visual attributes against TimeChanger's clock; every other
 * attribute keeps the real clock.
 */
@Mixin(EnvironmentAttributeSystem.Builder.class)
public class EnvironmentTimelineMixin {
    /**
     * The cast to the generic sampler type is unchecked because MixinExtras hands the wrapped call
     * back through a raw Operation.
     */
    @SuppressWarnings("unchecked")
    @WrapOperation(method = "addTimelineLayerForAttribute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/timeline/Timeline;createTrackSampler(Lnet/minecraft/world/attribute/EnvironmentAttribute;Lnet/minecraft/world/clock/ClockManager;)Lnet/minecraft/world/timeline/AttributeTrackSampler;"))
    private <T> AttributeTrackSampler<T, ?> zalvidor$visualTime(Timeline timeline,
            EnvironmentAttribute<T> attribute, ClockManager clocks,
            Operation<AttributeTrackSampler<T, ?>> original) {
        // The ternary binds after &&, so the swap happens only when both conditions hold; a
        // non-client ClockManager or a non-visual attribute keeps the clocks that were passed in.
        ClockManager sampled = clocks instanceof ClientClockManager
                && TimeChanger.visual(attribute) ? TimeChanger.visualClock(clocks) : clocks;
        // Timeline and attribute pass through untouched; only the clock argument may differ.
        return original.call(timeline, attribute, sampled);
    }
}
