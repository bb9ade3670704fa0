// Stand-in for net.minecraft.world.level.block.state.properties.EnumProperty: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
	private final Class<T> type;

	public EnumProperty(String name, Class<T> type, T defaultValue) {
		super(name, defaultValue);
		this.type = type;
	}

	@Override
	public T parse(String text) {
		// This matches the constant's name, ignoring case, whereas Minecraft's enum properties
		// look values up by their serialized names.
		for (T value : type.getEnumConstants()) if (value.name().equalsIgnoreCase(text)) return value;
		return null;
	}

	@Override public String toString() { return getName().toLowerCase(Locale.ROOT); }
}
