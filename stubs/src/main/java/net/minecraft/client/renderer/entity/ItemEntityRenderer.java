// Stand-in for net.minecraft.client.renderer.entity.ItemEntityRenderer: a dropped item bobs and spins (the stand-in game draws no entities).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.world.entity.item.ItemEntity;

public class ItemEntityRenderer extends EntityRenderer<ItemEntity, ItemEntityRenderState> {
	@Override
	public ItemEntityRenderState createRenderState() {
		return new ItemEntityRenderState();
	}

	@Override
	public void extractRenderState(ItemEntity entity, ItemEntityRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		state.ageInTicks = entity.level().getGameTime() + partialTick;
	}

	/** Places the item: raised by its bob, turned by its spin. */
	public void submit(ItemEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
		poseStack.pushPose();
		// No per-item bob offset is added here, so all items bob in step; the game adds each
		// item's own random offset.
		poseStack.translate(0, Math.sin(state.ageInTicks / 10.0) * 0.1 + 0.1, 0);
		poseStack.mulPose(Axis.YP.rotation(state.ageInTicks / 20f));
		poseStack.popPose();
	}
}
