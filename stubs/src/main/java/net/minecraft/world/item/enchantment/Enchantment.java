// Stand-in for net.minecraft.world.item.enchantment.Enchantment: only the members this project calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
