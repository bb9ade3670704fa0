// Stand-in for net.minecraft.world.attribute.EnvironmentAttribute: only the members this project calls.
package net.minecraft.world.attribute;

public final class EnvironmentAttribute<T> {
	private final String name;
	private final T defaultValue;

	public EnvironmentAttribute(String name, T defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	@Override public String toString() { return "minecraft:" + name; }
}
