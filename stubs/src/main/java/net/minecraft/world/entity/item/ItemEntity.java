// Stand-in for net.minecraft.world.entity.item.ItemEntity: only the members this project calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
	private ItemStack item;

	public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
		super(EntityTypes.ITEM, level);
		this.item = item;
		moveTo(x, y, z);
	}

	public ItemStack getItem() { return item; }
	public void setItem(ItemStack item) { this.item = item; }
}
