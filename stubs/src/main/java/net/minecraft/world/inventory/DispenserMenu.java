// Stand-in for net.minecraft.world.inventory.DispenserMenu: the dispenser/dropper menu, its own slots then the player's.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class DispenserMenu extends AbstractContainerMenu {
	public DispenserMenu(int containerId, Inventory inventory) {
		super(containerId);
		addContainerSlots(new SimpleContainer(9), 9);
		addStandardInventorySlots(inventory);
	}
}
