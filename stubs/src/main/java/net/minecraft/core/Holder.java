// Stand-in for net.minecraft.core.Holder: only the members this project calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
	T value();

	default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

	default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }

	static <T> Holder<T> direct(T value) { return new Direct<>(value); }

	record Direct<T>(T value) implements Holder<T> {
	}

	/** A registered value: equal when the keys are. */
	final class Reference<T> implements Holder<T> {
		private final ResourceKey<T> key;
		private final T value;

		public Reference(ResourceKey<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		@Override public T value() { return value; }
		@Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
		/**
		 * Equal by key here; the game's references keep object identity, with one object for each
		 * registry entry.
		 */
		@Override public boolean equals(Object o) { return o instanceof Reference<?> r && r.key.equals(key); }
		@Override public int hashCode() { return key.hashCode(); }
		@Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
	}
}
