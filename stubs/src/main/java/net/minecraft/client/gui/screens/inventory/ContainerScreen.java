// Stand-in for net.minecraft.client.gui.screens.inventory.ContainerScreen: a chest's (or barrel's) window.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
	/**
	 * No height is set from the chest's rows as in Minecraft; init sizes the panel from the slot
	 * count instead.
	 */
	public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
	}
}
