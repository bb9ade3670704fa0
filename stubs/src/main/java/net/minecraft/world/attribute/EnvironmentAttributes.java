// Stand-in for net.minecraft.world.attribute.EnvironmentAttributes: only the members this project calls.
package net.minecraft.world.attribute;

public class EnvironmentAttributes {
}
