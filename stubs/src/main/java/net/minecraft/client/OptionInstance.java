// Stand-in for net.minecraft.client.OptionInstance: one option's value, with its name in options.txt and its codec.
package net.minecraft.client;

import com.mojang.serialization.Codec;
import java.util.function.Consumer;
import java.util.function.Function;

public final class OptionInstance<T> {
	private final String key;
	private final Codec<T> codec;
	private final Function<String, T> parser;
	private final Function<T, T> clamp;
	private Consumer<T> onValueUpdate = value -> {
	};
	private T value;

	OptionInstance(String key, T initial, Codec<T> codec, Function<String, T> parser, Function<T, T> clamp) {
		this.key = key;
		this.codec = codec;
		this.parser = parser;
		this.clamp = clamp;
		this.value = initial;
	}

	static OptionInstance<Integer> ofInt(String key, int initial, int min, int max) {
		return new OptionInstance<>(key, initial, Codec.intRange(min, max), Integer::valueOf, v -> Math.clamp(v, min, max));
	}

	static OptionInstance<Double> ofDouble(String key, double initial, double min, double max) {
		return new OptionInstance<>(key, initial, Codec.doubleRange(min, max), Double::valueOf, v -> Math.clamp(v, min, max));
	}

	static OptionInstance<Boolean> ofBoolean(String key, boolean initial) {
		return new OptionInstance<>(key, initial, Codec.BOOL, Boolean::valueOf, v -> v);
	}

	static <E extends Enum<E>> OptionInstance<E> ofEnum(String key, E initial) {
		Class<E> type = initial.getDeclaringClass();
		return new OptionInstance<>(key, initial, Codec.enumByName(type), s -> Enum.valueOf(type, s.toUpperCase(java.util.Locale.ROOT)), v -> v);
	}

	public String key() {
		return key;
	}

	public Codec<T> codec() {
		return codec;
	}

	public T get() {
		return value;
	}

	/** What the options do when this one is set to a new value. */
	OptionInstance<T> onValueUpdate(Consumer<T> action) {
		onValueUpdate = action;
		return this;
	}

	public void set(T value) {
		if (value == null) return;
		// An out-of-range value is clamped into range here; Minecraft's OptionInstance instead
		// logs an error and falls back to the option's initial value.
		T next = clamp.apply(value);
		if (next.equals(this.value)) return;
		this.value = next;
		onValueUpdate.accept(next);
	}

	String serialize() {
		return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(value);
	}

	/** Reads the value from options.txt (no update actions run). */
	void deserialize(String text) {
		try {
			T read = parser.apply(text.trim());
			if (read != null) value = clamp.apply(read);
		} catch (RuntimeException e) {
			// An unreadable value keeps the default.
		}
	}

	@Override
	public String toString() {
		return key + ":" + serialize();
	}
}
