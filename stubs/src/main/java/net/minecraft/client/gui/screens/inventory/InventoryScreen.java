// Stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen: the player's inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
	public InventoryScreen(Player player) {
		super(player.inventoryMenu, player.getInventory(), Component.literal("Crafting"));
	}

	/** Draws the entity into the box (a plain placeholder: its name on a dark tile). */
	public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int size,
			float offsetY, float mouseX, float mouseY, LivingEntity entity) {
		// size, offsetY and the mouse position are ignored, where Minecraft scales the model by
		// size and turns it toward the mouse.
		g.fill(x0, y0, x1, y1, 0x40000000);
		var font = net.minecraft.client.Minecraft.getInstance().font;
		g.centeredText(font, entity.getName(), (x0 + x1) / 2, (y0 + y1) / 2 - 4, 0xFFFFFFFF);
	}
}
