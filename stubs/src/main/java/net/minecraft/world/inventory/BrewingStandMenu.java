// Stand-in for net.minecraft.world.inventory.BrewingStandMenu: the brewing stand menu, its own slots then the player's.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class BrewingStandMenu extends AbstractContainerMenu {
	public BrewingStandMenu(int containerId, Inventory inventory) {
		super(containerId);
		// These are plain slots, unlike the game's potion and fuel slots.
		addContainerSlots(new SimpleContainer(5), 5);
		addStandardInventorySlots(inventory);
	}
}
