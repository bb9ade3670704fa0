// Stand-in for net.minecraft.client.renderer.state.level.PlayerRenderState: only the members this project calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerRenderState {
	public AvatarRenderState avatarRenderState;
}
