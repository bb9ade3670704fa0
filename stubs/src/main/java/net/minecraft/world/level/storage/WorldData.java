// Stand-in for net.minecraft.world.level.storage.WorldData: only the members this project calls.
package net.minecraft.world.level.storage;

public record WorldData(String levelName) {
	public String getLevelName() { return levelName; }
}
