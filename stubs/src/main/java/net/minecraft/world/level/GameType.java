// Stand-in for net.minecraft.world.level.GameType: only the members this project calls.
package net.minecraft.world.level;

public class GameType {
}
