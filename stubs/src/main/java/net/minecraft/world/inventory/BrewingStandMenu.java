// Stand-in for net.minecraft.world.inventory.BrewingStandMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class BrewingStandMenu {
}
