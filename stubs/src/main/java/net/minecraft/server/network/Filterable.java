// Stand-in for net.minecraft.server.network.Filterable: a text with an optional filtered form.
package net.minecraft.server.network;

import java.util.Optional;

public record Filterable<T>(T raw, Optional<T> filtered) {
	public T get(boolean filter) { return filter ? filtered.orElse(raw) : raw; }
}
