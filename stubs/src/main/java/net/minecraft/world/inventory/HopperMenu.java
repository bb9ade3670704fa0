// Stand-in for net.minecraft.world.inventory.HopperMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class HopperMenu {
}
