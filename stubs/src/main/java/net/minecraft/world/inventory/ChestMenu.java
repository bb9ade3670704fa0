// Stand-in for net.minecraft.world.inventory.ChestMenu: only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
	private final Container container;

	public ChestMenu(int containerId, Inventory inventory, Container container, int rows) {
		super(containerId);
		this.container = container;
		// There is no size check here; the game rejects a container smaller than rows times nine.
		addContainerSlots(container, rows * 9);
		addStandardInventorySlots(inventory);
	}

	public static ChestMenu threeRows(int containerId, Inventory inventory) { return threeRows(containerId, inventory, new SimpleContainer(27)); }
	public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) { return new ChestMenu(containerId, inventory, container, 3); }
}
