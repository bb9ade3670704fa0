// Stand-in for net.minecraft.client.gui.screens.inventory.CraftingScreen: the crafting table.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

public class CraftingScreen extends AbstractContainerScreen<CraftingMenu> {
	/**
	 * No recipe book, unlike Minecraft's crafting screen; only the menu's slots are drawn.
	 */
	public CraftingScreen(CraftingMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
	}
}
