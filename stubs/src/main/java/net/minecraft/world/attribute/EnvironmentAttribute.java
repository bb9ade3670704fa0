// Stand-in for net.minecraft.world.attribute.EnvironmentAttribute: only the members this project calls.
package net.minecraft.world.attribute;

public class EnvironmentAttribute {
}
