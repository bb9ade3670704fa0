// Stand-in for net.minecraft.world.inventory.ShulkerBoxMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class ShulkerBoxMenu {
}
