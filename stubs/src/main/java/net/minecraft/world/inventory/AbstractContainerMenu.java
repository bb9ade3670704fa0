// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu: only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Slots sit at 0,0 here; the game's method takes a screen position and lays the rows out from it.
 */
public abstract class AbstractContainerMenu {
	public static final int SLOT_CLICKED_OUTSIDE = -999;
	public final int containerId;
	public final NonNullList<Slot> slots = NonNullList.create();
	private ItemStack carried = ItemStack.EMPTY;

	protected AbstractContainerMenu(int containerId) {
		this.containerId = containerId;
	}

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		return slot;
	}

	protected void addContainerSlots(Container container, int count) {
		for (int i = 0; i < count; i++) addSlot(new Slot(container, i, 0, 0));
	}

	/** The 27 main slots then the 9 hotbar slots, as the game orders them. */
	protected void addStandardInventorySlots(Inventory inventory) {
		for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i, 0, 0));
		for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 0, 0));
	}

	public Slot getSlot(int index) { return slots.get(index); }
	public ItemStack getCarried() { return carried; }
	public void setCarried(ItemStack carried) { this.carried = carried; }
}
