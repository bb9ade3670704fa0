// Stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen: only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
