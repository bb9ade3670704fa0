// Stand-in for net.minecraft.world.item.BlockItem: only the members this project calls.
package net.minecraft.world.item;

public class BlockItem {
}
