// Stand-in for net.minecraft.world.item.enchantment.Enchantments: only the members this project calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
	public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", "Efficiency", 5);
	public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", "Unbreaking", 3);
	public static final ResourceKey<Enchantment> MENDING = register("mending", "Mending", 1);
	public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", "Sharpness", 5);
	public static final ResourceKey<Enchantment> PROTECTION = register("protection", "Protection", 4);

	private static ResourceKey<Enchantment> register(String path, String name, int maxLevel) {
		Identifier id = Identifier.withDefaultNamespace(path);
		// The game loads enchantments as data per world rather than from a built-in registry.
		BuiltInRegistries.ENCHANTMENT.register(id, new Enchantment(name, maxLevel));
		return ResourceKey.create(Registries.ENCHANTMENT, id);
	}

	private Enchantments() {
	}
}
