// Stand-in for net.minecraft.world.item.component.ItemContainerContents: only the members this project calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Two instances holding matching items are never equal here, unlike Minecraft, whose
 * ItemContainerContents compares their item lists.
 */
public final class ItemContainerContents {
	private final List<ItemStack> items;

	private ItemContainerContents(List<ItemStack> items) {
		this.items = items;
	}

	public static ItemContainerContents fromItems(List<ItemStack> items) { return new ItemContainerContents(items.stream().map(ItemStack::copy).toList()); }
	public void copyInto(NonNullList<ItemStack> target) {
		for (int i = 0; i < target.size(); i++) target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
	}

	public Iterable<ItemStack> nonEmptyItems() { return items.stream().filter(s -> !s.isEmpty()).toList(); }
	public Stream<ItemStack> nonEmptyItemCopyStream() { return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy); }
}
