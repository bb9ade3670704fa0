// Stand-in for net.minecraft.world.level.block.state.properties.ChestType: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
	SINGLE, LEFT, RIGHT;

	@Override public String toString() { return name().toLowerCase(java.util.Locale.ROOT); }
}
