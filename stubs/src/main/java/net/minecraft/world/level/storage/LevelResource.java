// Stand-in for net.minecraft.world.level.storage.LevelResource: only the members this project calls.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
	public static final LevelResource ROOT = new LevelResource(".");
}
