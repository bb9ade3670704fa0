// Stand-in for net.minecraft.client.renderer.entity.state.AvatarRenderState: only the members this project calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;

public class AvatarRenderState {
	public HumanoidArm mainArm = HumanoidArm.RIGHT;
}
