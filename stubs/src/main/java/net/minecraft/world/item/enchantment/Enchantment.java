// Stand-in for net.minecraft.world.item.enchantment.Enchantment: only the members this project calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public record Enchantment(String name, int maxLevel) {
	private static final String[] ROMAN = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

	public static Component getFullname(Holder<Enchantment> enchantment, int level) {
		Enchantment e = enchantment.value();
		if (level == 1 && e.maxLevel == 1) return Component.literal(e.name);
		// Plain literal text here; the game translates it and colours curses red.
		return Component.literal(e.name + " " + (level > 0 && level < ROMAN.length ? ROMAN[level] : Integer.toString(level)));
	}
}
