// Stand-in for net.minecraft.world.inventory.StonecutterMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class StonecutterMenu {
}
