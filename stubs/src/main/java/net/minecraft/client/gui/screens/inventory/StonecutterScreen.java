// Stand-in for net.minecraft.client.gui.screens.inventory.StonecutterScreen: the stonecutter.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.StonecutterMenu;

public class StonecutterScreen extends AbstractContainerScreen<StonecutterMenu> {
	/**
	 * No recipe list or scroll bar, unlike Minecraft's stonecutter screen; only the menu's slots
	 * are drawn.
	 */
	public StonecutterScreen(StonecutterMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
	}
}
