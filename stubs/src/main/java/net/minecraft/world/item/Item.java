// Stand-in for net.minecraft.world.item.Item: only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;

public class Item {
	private final Identifier id;
	private final Properties properties;

	public Item(Identifier id, Properties properties) {
		this.id = id;
		this.properties = properties;
	}

	public Identifier id() { return id; }
	public int getDefaultMaxStackSize() { return properties.stackSize; }
	public int maxDamage() { return properties.maxDamage; }
	public Rarity rarity() { return properties.rarity; }
	public FoodProperties food() { return properties.food; }
	/**
	 * Builds a literal English name from the id path, so "diamond_sword" gives "Diamond Sword";
	 * the game gives a translatable name instead.
	 */
	public Component getName(ItemStack stack) { return Component.literal(displayName(id.getPath())); }
	public ItemStack getDefaultInstance() { return new ItemStack(this); }
	@Override public String toString() { return id.toString(); }

	public static String displayName(String path) {
		StringBuilder name = new StringBuilder();
		for (String word : path.split("_")) if (!word.isEmpty()) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		return name.toString();
	}

	public static class Properties {
		int stackSize = 64, maxDamage;
		Rarity rarity = Rarity.COMMON;
		FoodProperties food;

		public Properties stacksTo(int size) { stackSize = size; return this; }
		public Properties durability(int damage) { maxDamage = damage; stackSize = 1; return this; }
		public Properties rarity(Rarity r) { rarity = r; return this; }
		public Properties food(FoodProperties f) { food = f; return this; }
	}
}
