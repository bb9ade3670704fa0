// Stand-in for net.minecraft.world.inventory.ShulkerBoxMenu: the shulker box menu, its own slots then the player's.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class ShulkerBoxMenu extends AbstractContainerMenu {
	public ShulkerBoxMenu(int containerId, Inventory inventory) {
		super(containerId);
		// Plain slots let shulker boxes in; the game's slots refuse them.
		addContainerSlots(new SimpleContainer(27), 27);
		addStandardInventorySlots(inventory);
	}
}
