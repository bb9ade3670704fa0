// Stand-in for net.minecraft.world.level.GameType: only the members this project calls.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
	SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

	public String getName() { return name().toLowerCase(Locale.ROOT); }

	public static GameType byName(String name) {
		for (GameType t : values()) if (t.getName().equalsIgnoreCase(name)) return t;
		return SURVIVAL;
	}
}
