// Stand-in for net.minecraft.world.clock.ClockManager: only the members this project calls.
package net.minecraft.world.clock;

public class ClockManager {
}
