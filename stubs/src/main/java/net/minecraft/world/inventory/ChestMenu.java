// Stand-in for net.minecraft.world.inventory.ChestMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class ChestMenu {
}
