// Stand-in for net.minecraft.world.inventory.Slot: only the members this project calls.
package net.minecraft.world.inventory;

public class Slot {
}
