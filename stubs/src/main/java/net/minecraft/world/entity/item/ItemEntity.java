// Stand-in for net.minecraft.world.entity.item.ItemEntity: only the members this project calls.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
