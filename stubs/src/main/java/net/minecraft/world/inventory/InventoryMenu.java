// Stand-in for net.minecraft.world.inventory.InventoryMenu: the player's own inventory menu (crafting slots left out).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
	public InventoryMenu(Inventory inventory) {
		super(0);
		// The main inventory starts at index 0 here, but at 9 in the game.
		addStandardInventorySlots(inventory);
	}
}
