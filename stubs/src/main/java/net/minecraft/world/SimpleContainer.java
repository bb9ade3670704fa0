// Stand-in for net.minecraft.world.SimpleContainer: only the members this project calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final NonNullList<ItemStack> items;

	public SimpleContainer(int size) {
		items = NonNullList.withSize(size, ItemStack.EMPTY);
	}

	@Override public int getContainerSize() { return items.size(); }
	@Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
	/**
	 * Only stores the stack; Minecraft's also caps it to the slot's stack limit and calls
	 * setChanged.
	 */
	@Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
}
