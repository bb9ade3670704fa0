// Stand-in for net.minecraft.world.clock.WorldClock: a named clock of a world.
package net.minecraft.world.clock;

public record WorldClock(String name) {
}
