// Stand-in for net.minecraft.world.inventory.CraftingMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class CraftingMenu {
}
