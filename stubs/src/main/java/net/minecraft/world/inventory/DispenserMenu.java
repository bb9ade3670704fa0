// Stand-in for net.minecraft.world.inventory.DispenserMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class DispenserMenu {
}
