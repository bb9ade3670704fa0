// Stand-in for net.minecraft.world.level.biome.Biome: a biome of the stand-in world (only its name).
package net.minecraft.world.level.biome;

public record Biome(String name) {
}
