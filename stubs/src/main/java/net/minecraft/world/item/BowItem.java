// Stand-in for net.minecraft.world.item.BowItem: only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class BowItem extends Item {
	public BowItem(Identifier id, Properties properties) {
		super(id, properties);
	}

	public static float getPowerForTime(int ticks) {
		float f = ticks / 20f;
		f = (f * f + f * 2f) / 3f;
		return Math.min(f, 1f);
	}
}
