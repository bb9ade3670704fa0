// Stand-in for net.minecraft.world.item.enchantment.ItemEnchantments: only the members this project calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
	public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
	private final Map<Holder<Enchantment>, Integer> levels;

	public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
		this.levels = new LinkedHashMap<>(levels);
	}

	public boolean isEmpty() { return levels.isEmpty(); }

	public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
		ItemEnchantments copy = new ItemEnchantments(levels);
		// A level of zero or below is stored as given here; the game's builder drops an
		// enchantment set to zero.
		copy.levels.put(enchantment, level);
		return copy;
	}

	public Set<Entry> entrySet() {
		Set<Entry> set = new LinkedHashSet<>();
		levels.forEach((k, v) -> set.add(new Entry(k, v)));
		return set;
	}

	public static final class Entry {
		private final Holder<Enchantment> key;
		private final int level;

		Entry(Holder<Enchantment> key, int level) {
			this.key = key;
			this.level = level;
		}

		public Holder<Enchantment> getKey() { return key; }
		public int getIntValue() { return level; }
	}
}
