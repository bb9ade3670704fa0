// Stand-in for net.minecraft.world.clock.WorldClocks: only the members this project calls.
package net.minecraft.world.clock;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WorldClocks {
	public static final ResourceKey<WorldClock> OVERWORLD = ResourceKey.create(
			ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("world_clock")), Identifier.withDefaultNamespace("overworld"));

	private WorldClocks() {
	}
}
