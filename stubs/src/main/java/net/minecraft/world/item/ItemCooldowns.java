// Stand-in for net.minecraft.world.item.ItemCooldowns: only the members this project calls.
package net.minecraft.world.item;

public class ItemCooldowns {
}
