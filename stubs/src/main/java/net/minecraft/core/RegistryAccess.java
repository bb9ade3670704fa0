// Stand-in for net.minecraft.core.RegistryAccess: only the members this project calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
	public static final RegistryAccess STAND_IN = new RegistryAccess();

	@SuppressWarnings("unchecked")
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
		// Only these four keys resolve here; in the game, enchantments come from each world's
		// data-driven registry, not a built-in one.
		if (key.equals(Registries.ENCHANTMENT)) return (Registry<T>) BuiltInRegistries.ENCHANTMENT;
		if (key.equals(Registries.ITEM)) return (Registry<T>) BuiltInRegistries.ITEM;
		if (key.equals(Registries.BLOCK)) return (Registry<T>) BuiltInRegistries.BLOCK;
		if (key.equals(Registries.MOB_EFFECT)) return (Registry<T>) BuiltInRegistries.MOB_EFFECT;
		throw new IllegalStateException("Missing registry: " + key);
	}
}
