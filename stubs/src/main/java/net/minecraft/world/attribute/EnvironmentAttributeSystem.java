// Stand-in for net.minecraft.world.attribute.EnvironmentAttributeSystem: only the members this project calls.
package net.minecraft.world.attribute;

public class EnvironmentAttributeSystem {
}
