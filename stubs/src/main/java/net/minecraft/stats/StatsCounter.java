// Stand-in for net.minecraft.stats.StatsCounter: the player's statistics (none are counted in the stand-in).
package net.minecraft.stats;

public class StatsCounter {
}
