// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a container's window — a panel with its slots and their items, the hovered item's tooltip, clicks on slots.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
	protected final T menu;
	protected int imageWidth = 176, imageHeight = 166;
	protected int leftPos, topPos;

	protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
		super(title);
		this.menu = menu;
	}

	@Override
	protected void init() {
		// Grows the panel to fit the slots nine to a row, unlike Minecraft, which keeps each
		// subclass's fixed size; for example 90 slots give (90+8)/9 = 10 rows and 24+180 = 204,
		// above the default 166.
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
		if (!menu.getCarried().isEmpty()) g.item(menu.getCarried(), mouseX - 8, mouseY - 8);
		extractTooltip(g, mouseX, mouseY);
	}

	/** The slot under (mouseX, mouseY), or null; laid out as extractRenderState draws them. */
	protected Slot slotAt(double mouseX, double mouseY) {
		for (int i = 0; i < menu.slots.size(); i++) {
			Slot slot = menu.slots.get(i);
			boolean placed = slot.x != 0 || slot.y != 0;
			int x = leftPos + (placed ? slot.x : 8 + i % 9 * 18), y = topPos + (placed ? slot.y : 18 + i / 9 * 18);
			if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) return slot;
		}
		return null;
	}

	/** The hovered item's tooltip: its name and the lines Fabric's ItemTooltipCallback adds, then its tooltip image (via ClientTooltipComponentCallback). */
	protected void extractTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
		Slot hovered = slotAt(mouseX, mouseY);
		if (hovered == null || !hovered.hasItem() || !menu.getCarried().isEmpty()) return;
		ItemStack stack = hovered.getItem();
		List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
		// Context and flag are passed as null where Minecraft passes the real tooltip context and
		// the advanced-tooltips flag, and the list starts from the name alone, without Minecraft's
		// other tooltip lines.
		ItemTooltipCallback.EVENT.invoker().getTooltip(stack, null, null, lines);
		ClientTooltipComponent image = stack.getTooltipImage().map(ClientTooltipComponentCallback.EVENT.invoker()::getComponent).orElse(null);
		int width = 0, height = lines.size() * 10;
		for (Component line : lines) width = Math.max(width, font.width(line));
		if (image != null) {
			width = Math.max(width, image.getWidth(font));
			height += image.getHeight(font);
		}
		// Always placed right of and above the cursor, with none of Minecraft's flipping to keep
		// the tooltip on screen.
		int x = mouseX + 12, y = mouseY - 12;
		g.fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
		for (int i = 0; i < lines.size(); i++) g.text(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF);
		if (image != null) image.extractImage(font, x, y + lines.size() * 10, width, height, g);
	}

	/** A click on a slot picks up or puts down (left button), outside the panel drops the carried stack; the game mode carries it out. */
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (super.mouseClicked(event, doubleClick)) return true;
		if (minecraft.player == null || minecraft.gameMode == null || event.button() != 1) return false;
		Slot slot = slotAt(event.x(), event.y());
		boolean outside = event.x() < leftPos || event.y() < topPos || event.x() >= leftPos + imageWidth || event.y() >= topPos + imageHeight;
		if (slot == null && !outside) return false;
		// Every handled click is a PICKUP with button argument 0, so unlike Minecraft there is no
		// quick move, splitting by the other button or drag spreading.
		minecraft.gameMode.handleContainerInput(menu.containerId, slot != null ? slot.index : AbstractContainerMenu.SLOT_CLICKED_OUTSIDE, 0, ContainerInput.PICKUP, minecraft.player);
		return true;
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
