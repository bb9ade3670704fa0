// Stand-in for Fabric API's key mapping registry: the game's Options call process(...) to add the mods' mappings to its own.
package net.fabricmc.fabric.impl.client.keymapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingRegistryImpl {
	private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

	private KeyMappingRegistryImpl() {
	}

	public static synchronized KeyMapping register(KeyMapping mapping) {
		// Only the same mapping twice is refused; Fabric API also refuses duplicate names and
		// registration after the options exist.
		if (MAPPINGS.contains(mapping)) throw new IllegalArgumentException("Key mapping registered twice");
		MAPPINGS.add(mapping);
		return mapping;
	}

	/** The game's own mappings followed by every registered one not already among them. */
	public static synchronized KeyMapping[] process(KeyMapping[] vanilla) {
		List<KeyMapping> all = new ArrayList<>(Arrays.asList(vanilla));
		for (KeyMapping mapping : MAPPINGS) if (!all.contains(mapping)) all.add(mapping);
		return all.toArray(KeyMapping[]::new);
	}
}
