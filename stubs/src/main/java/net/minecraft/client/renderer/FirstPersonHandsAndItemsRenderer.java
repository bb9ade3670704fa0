// Stand-in for net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer: the first-person hands are not drawn by the stand-in.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderer {
	/**
	 * Submits nothing, so no arm or held item appears; the game's renderer submits both for
	 * drawing.
	 */
	public void submitArmWithItem(PlayerRenderState player, FirstPersonHandsAndItemsRenderState state, float swingProgress,
			float equipProgress, InteractionHand hand, float armHeight, ItemStack item, float isRightHand, PoseStack poseStack,
			SubmitNodeCollector node, int lightCoords) {}
}
