// Stand-in for net.minecraft.server.packs.repository.PackRepository: the selected resource packs, by id.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackRepository {
	/**
	 * Always only vanilla here; the game lists the packs the player selected.
	 */
	private final List<String> selected = new ArrayList<>(List.of("vanilla"));

	public Collection<String> getSelectedIds() {
		return List.copyOf(selected);
	}
}
