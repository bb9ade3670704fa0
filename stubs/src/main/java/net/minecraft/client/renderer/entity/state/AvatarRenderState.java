// Stand-in for net.minecraft.client.renderer.entity.state.AvatarRenderState: a player's frame state (its skin and main arm).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends EntityRenderState {
	public PlayerSkin skin;
	public HumanoidArm mainArm = HumanoidArm.RIGHT;
}
