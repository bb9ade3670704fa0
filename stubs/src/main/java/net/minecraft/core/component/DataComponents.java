// Stand-in for net.minecraft.core.component.DataComponents: only the members this project calls.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
	public static final DataComponentType<ItemContainerContents> CONTAINER = new DataComponentType<>("container");
	public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>("food");
	public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments");
	public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = new DataComponentType<>("stored_enchantments");
	public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
	public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = new DataComponentType<>("written_book_content");
	public static final DataComponentType<WritableBookContent> WRITABLE_BOOK_CONTENT = new DataComponentType<>("writable_book_content");
	/**
	 * The game types UNBREAKABLE as Unit and MAP_ID as MapId, not Boolean and Integer.
	 */
	public static final DataComponentType<Boolean> UNBREAKABLE = new DataComponentType<>("unbreakable");
	public static final DataComponentType<Integer> MAP_ID = new DataComponentType<>("map_id");
	public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage");

	private DataComponents() {
	}
}
