/*
 * Wraps each first-person arm render in its own pose push and pop. Inside that push, the ViewModel
 * transform is applied to the side the hand is drawn on, and then vanilla renders as usual.
 * Players with no avatar state, and map items, get vanilla rendering inside the push with no
 * transform.
 */
package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.zalvidor.client.modules.visual.ViewModel;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Applies the ViewModel transform to each first-person arm and its item, inside its own pose stack
 * push that is popped in {@code finally}.
 */
@Mixin(FirstPersonHandsAndItemsRenderer.class)
public abstract class ViewModelMixin {

    @WrapMethod(method = "submitArmWithItem")
    private void goon$viewModel(PlayerRenderState player, FirstPersonHandsAndItemsRenderState armRenderState,
            float swingProgress, float equipProgress, InteractionHand hand, float armHeight, ItemStack item,
            float isRightHand, PoseStack poseStack, SubmitNodeCollector node, int lightCoords,
            Operation<Void> original) {
        // The push sits before the try, so the pop in finally always matches it, even if the
        // original call throws, and the caller's pose stack stays balanced.
        poseStack.pushPose();
        try {
            // Skip when there is no avatar state or the item is a map.
            if (player.avatarRenderState != null && !item.has(DataComponents.MAP_ID)) {
                // The main hand uses mainArm and the off hand uses the opposite arm, so a
                // left-handed player's off hand is treated as the right arm.
                HumanoidArm side = hand == InteractionHand.MAIN_HAND ? player.avatarRenderState.mainArm
                        : player.avatarRenderState.mainArm.getOpposite();
                // Applied before the original call, so vanilla's own arm and item transforms build
                // on top of it.
                ViewModel.apply(poseStack, hand, side);
            }
            // The original call runs whether or not the transform was applied.
            original.call(player, armRenderState, swingProgress, equipProgress, hand, armHeight, item,
                    isRightHand, poseStack, node, lightCoords);
        } finally {
            poseStack.popPose();
        }
    }
}
