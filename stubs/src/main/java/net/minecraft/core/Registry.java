// Stand-in for net.minecraft.core.Registry: a plain id-to-value map.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Identifier> byValue = new LinkedHashMap<>();

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public synchronized T register(Identifier id, T value) {
		// A repeated id or value silently overwrites here; the game's registry throws
		// IllegalStateException on a duplicate.
		byId.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
		byValue.put(value, id);
		return value;
	}

	public synchronized Identifier getKey(T value) { return byValue.get(value); }
	public synchronized T getValue(Identifier id) { Holder.Reference<T> h = byId.get(id); return h == null ? null : h.value(); }
	public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(id == null ? null : getValue(id)); }
	public synchronized Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return Optional.ofNullable(byId.get(key.identifier())); }
	public Holder.Reference<T> getOrThrow(ResourceKey<T> key) { return get(key).orElseThrow(() -> new IllegalStateException("Missing key " + key)); }
	public Holder<T> wrapAsHolder(T value) { Identifier id = getKey(value); return id == null ? Holder.direct(value) : byId.get(id); }
}
