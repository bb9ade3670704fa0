// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
