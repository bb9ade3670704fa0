// Stand-in for net.minecraft.world.level.Level: only the members this project calls.
package net.minecraft.world.level;

public class Level {
}
