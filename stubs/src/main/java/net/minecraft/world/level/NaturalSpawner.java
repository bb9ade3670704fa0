// Stand-in for net.minecraft.world.level.NaturalSpawner: only the members this project calls.
package net.minecraft.world.level;

public class NaturalSpawner {
}
