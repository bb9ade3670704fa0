// Stand-in for net.minecraft.world.inventory.AbstractFurnaceMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class AbstractFurnaceMenu {
}
