// Stand-in for net.minecraft.world.level.block.state.properties.Property: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
	private final String name;
	private final T defaultValue;

	protected Property(String name, T defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() { return name; }
	public T defaultValue() { return defaultValue; }

	/** The value for a text such as "left"; null when it does not fit. */
	public abstract T parse(String text);

	public record Value<T extends Comparable<T>>(Property<T> property, T value) {
		@Override public String toString() { return property.getName() + "=" + value; }
	}
}
