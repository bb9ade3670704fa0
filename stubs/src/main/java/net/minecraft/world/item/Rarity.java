// Stand-in for net.minecraft.world.item.Rarity: only the members this project calls.
package net.minecraft.world.item;

public enum Rarity {
	COMMON, UNCOMMON, RARE, EPIC
}
