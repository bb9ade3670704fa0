// Stand-in for net.minecraft.world.level.dimension.DimensionType: only the members this project calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, int minY, int height, int monsterSpawnBlockLightLimit) {
}
