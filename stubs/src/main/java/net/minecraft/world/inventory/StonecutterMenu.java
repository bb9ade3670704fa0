// Stand-in for net.minecraft.world.inventory.StonecutterMenu: the stonecutter (input and result) menu, its own slots then the player's.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class StonecutterMenu extends AbstractContainerMenu {
	public StonecutterMenu(int containerId, Inventory inventory) {
		super(containerId);
		// These are plain slots, unlike the game's separate result slot.
		addContainerSlots(new SimpleContainer(2), 2);
		addStandardInventorySlots(inventory);
	}
}
