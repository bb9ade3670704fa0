/*
 * Wraps the setRotation call inside Camera.setup, so the camera takes Freelook's yaw and pitch
 * while Freelook is active.
 */
package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvidor.client.modules.visual.Freelook;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** While Freelook is active the camera looks Freelook's way; the player keeps facing its own. */
@Mixin(Camera.class)
public abstract class FreelookCameraMixin {
    @WrapOperation(method = "setup(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;ZZF)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setRotation(FF)V"))
    private void zalvidor$freelook(Camera camera, float yRot, float xRot, Operation<Void> original) {
        // Only the arguments of this one call change. While active, the yRot and xRot passed in
        // are ignored; otherwise they pass through unchanged.
        if (Freelook.isActive()) original.call(camera, Freelook.yaw(), Freelook.pitch());
        else original.call(camera, yRot, xRot);
    }
}
