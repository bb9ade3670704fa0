// Stand-in for net.minecraft.world.entity.HumanoidArm: only the members this project calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
	LEFT, RIGHT;

	public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; }
}
