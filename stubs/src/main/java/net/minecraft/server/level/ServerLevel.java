// Stand-in for net.minecraft.server.level.ServerLevel: the integrated server's copy of a dimension.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
	public ServerLevel(ResourceKey<Level> dimension, String biome, int floorY) {
		super(dimension, biome, floorY);
	}

	@Override public boolean isClientSide() { return false; }
}
