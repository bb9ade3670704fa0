// Stand-in for net.minecraft.world.entity.HumanoidArm: only the members this project calls.
package net.minecraft.world.entity;

public class HumanoidArm {
}
