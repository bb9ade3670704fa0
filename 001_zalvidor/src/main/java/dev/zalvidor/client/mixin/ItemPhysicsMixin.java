package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.zalvidor.client.modules.visual.ItemPhysics;

import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.world.entity.item.ItemEntity;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fills the physics state ItemEntityRenderStateMixin adds and places the item by it: with Item
 * Physics on, an item on the ground lies flat at its own yaw without bobbing, one in liquid keeps
 * bobbing but stops spinning, and one in the air spins only while Tumble is on.
 */
@Mixin(ItemEntityRenderer.class)
public abstract class ItemPhysicsMixin {
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/item/ItemEntity;Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;F)V",
            at = @At("TAIL"))
    private void zalvidor$fillPhysics(ItemEntity entity, ItemEntityRenderState state, float partialTick, CallbackInfo ci) {
        ((ItemPhysics.State) state).zalvidor$physics(entity.onGround(), entity.isInWater(), entity.getYRot());
    }

    @WrapOperation(method = "submit", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(DDD)V"))
    private void zalvidor$bob(PoseStack pose, double x, double y, double z, Operation<Void> original,
            @Local(argsOnly = true) ItemEntityRenderState state) {
        boolean settled = ItemPhysics.active() && ((ItemPhysics.State) state).zalvidor$grounded();
        original.call(pose, x, settled ? 0.0 : y, z);
    }

    @WrapOperation(method = "submit", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;mulPose(Lorg/joml/Quaternionfc;)V"))
    private void zalvidor$spin(PoseStack pose, Quaternionfc spin, Operation<Void> original,
            @Local(argsOnly = true) ItemEntityRenderState state) {
        ItemPhysics.State physics = (ItemPhysics.State) state;
        if (!ItemPhysics.active() || !physics.zalvidor$grounded() && !physics.zalvidor$liquid() && ItemPhysics.tumble()) {
            original.call(pose, spin);
            return;
        }
        Quaternionf rest = new Quaternionf().rotationY((float) Math.toRadians(-physics.zalvidor$yaw()));
        // On the ground the item is turned a quarter about x, so it lies flat.
        if (physics.zalvidor$grounded()) rest.rotateX((float) (Math.PI / 2));
        original.call(pose, rest);
    }
}
