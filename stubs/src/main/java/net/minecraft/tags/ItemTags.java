// Stand-in for net.minecraft.tags.ItemTags: only the members this project calls (members chosen by item id).
package net.minecraft.tags;

import net.minecraft.world.item.Item;

public final class ItemTags {
	public static final TagKey<Item> SWORDS = suffix("swords", "_sword");
	public static final TagKey<Item> AXES = suffix("axes", "_axe");
	public static final TagKey<Item> SPEARS = suffix("spears", "_spear");

	private ItemTags() {
	}

	private static TagKey<Item> suffix(String name, String suffix) {
		return new TagKey<>("minecraft:" + name, item -> item.id().getPath().endsWith(suffix));
	}
}
