// Stand-in for net.minecraft.world.clock.WorldClocks: only the members this project calls.
package net.minecraft.world.clock;

public class WorldClocks {
}
