// Stand-in for net.minecraft.world.inventory.HopperMenu: the hopper menu, its own slots then the player's.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class HopperMenu extends AbstractContainerMenu {
	public HopperMenu(int containerId, Inventory inventory) {
		super(containerId);
		addContainerSlots(new SimpleContainer(5), 5);
		addStandardInventorySlots(inventory);
	}
}
