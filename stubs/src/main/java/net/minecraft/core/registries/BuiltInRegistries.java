// Stand-in for net.minecraft.core.registries.BuiltInRegistries: only the members this project calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
	public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
	public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
	public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);
	/**
	 * The game has no built-in enchantment registry; it loads enchantments per world.
	 */
	public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Registries.ENCHANTMENT);

	static {
		// Fills the registries; a class still being set up on this thread is left to finish on its own.
		Object[] bootstrap = {Blocks.AIR, Items.AIR, MobEffects.SPEED, Enchantments.EFFICIENCY};
	}

	private BuiltInRegistries() {
	}
}
