// Stand-in for net.minecraft.world.item.enchantment.Enchantments: only the members this project calls.
package net.minecraft.world.item.enchantment;

public class Enchantments {
}
