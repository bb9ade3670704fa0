// Stand-in for net.minecraft.world.item.Items: only the members this project calls.
package net.minecraft.world.item;

public class Items {
}
