// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a container's window — a panel with its slots and their items.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
	protected final T menu;
	protected final Inventory playerInventory;
	protected int imageWidth = 176, imageHeight = 166;
	protected int leftPos, topPos;

	protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
		super(title);
		this.menu = menu;
		this.playerInventory = playerInventory;
	}

	public T getMenu() {
		return menu;
	}

	@Override
	protected void init() {
		imageHeight = Math.max(imageHeight, 24 + (menu.slots.size() + 8) / 9 * 18);
		leftPos = (width - imageWidth) / 2;
		topPos = (height - imageHeight) / 2;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(g, mouseX, mouseY, partialTick);
		g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
		g.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
		for (int i = 0; i < menu.slots.size(); i++) {
			Slot slot = menu.slots.get(i);
			// Slots without a place of their own are laid out nine to a row.
			boolean placed = slot.x != 0 || slot.y != 0;
			int x = leftPos + (placed ? slot.x : 8 + i % 9 * 18), y = topPos + (placed ? slot.y : 18 + i / 9 * 18);
			g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
			if (slot.hasItem()) g.item(slot.getItem(), x, y);
		}
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void onClose() {
		if (minecraft.player != null) minecraft.player.closeContainer();
		super.onClose();
	}
}
