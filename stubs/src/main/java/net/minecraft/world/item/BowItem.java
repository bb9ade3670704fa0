// Stand-in for net.minecraft.world.item.BowItem: only the members this project calls.
package net.minecraft.world.item;

public class BowItem {
}
