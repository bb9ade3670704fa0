// Stand-in for net.minecraft.world.inventory.CraftingMenu: the crafting table (grid and result) menu, its own slots then the player's.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class CraftingMenu extends AbstractContainerMenu {
	public CraftingMenu(int containerId, Inventory inventory) {
		super(containerId);
		// One plain container here; the game keeps the result apart.
		addContainerSlots(new SimpleContainer(10), 10);
		addStandardInventorySlots(inventory);
	}
}
