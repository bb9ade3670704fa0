// Stand-in for net.minecraft.world.entity.item.ItemEntity: a dropped stack (players pick it up once its pickup delay is over).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
	private ItemStack item;
	private int pickupDelay;

	public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
		super(EntityTypes.ITEM, level);
		this.item = item;
		moveTo(x, y, z);
	}

	public ItemStack getItem() { return item; }
	public void setItem(ItemStack item) { this.item = item; }
	/** Ticks before a player can pick the item up (a thrown item waits; one placed in the world doesn't). */
	public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
	public boolean hasPickUpDelay() { return pickupDelay > 0; }

	@Override
	public void tick() {
		super.tick();
		// Counts down every positive delay; Minecraft's keeps 32767 as endless and also moves,
		// merges and despawns the item.
		if (pickupDelay > 0) pickupDelay--;
	}
}
