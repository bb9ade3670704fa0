// Stand-in for net.minecraft.world.inventory.AbstractFurnaceMenu: the furnace (input, fuel, result) menu, its own slots then the player's.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
	public AbstractFurnaceMenu(int containerId, Inventory inventory) {
		super(containerId);
		// These are plain slots here, unlike the game's fuel and result slots.
		addContainerSlots(new SimpleContainer(3), 3);
		addStandardInventorySlots(inventory);
	}
}
