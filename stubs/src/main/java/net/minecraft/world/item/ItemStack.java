// Stand-in for net.minecraft.world.item.ItemStack: only the members this project calls.
package net.minecraft.world.item;

public class ItemStack {
}
