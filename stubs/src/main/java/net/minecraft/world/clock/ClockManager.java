// Stand-in for net.minecraft.world.clock.ClockManager: only the members this project calls.
package net.minecraft.world.clock;

import net.minecraft.core.Holder;

@FunctionalInterface
public interface ClockManager {
	ClockInstance getInstance(Holder<WorldClock> definition);
}
