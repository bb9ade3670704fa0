// Stand-in for net.minecraft.client.renderer.entity.player.AvatarRenderer: fills a player's render state with its skin and main arm (the stand-in game draws no entities).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class AvatarRenderer extends EntityRenderer<AbstractClientPlayer, AvatarRenderState> {
	@Override
	public AvatarRenderState createRenderState() {
		return new AvatarRenderState();
	}

	@Override
	public void extractRenderState(AbstractClientPlayer player, AvatarRenderState state, float partialTick) {
		super.extractRenderState(player, state, partialTick);
		state.skin = player.getSkin();
		state.mainArm = player.getMainArm();
	}
}
