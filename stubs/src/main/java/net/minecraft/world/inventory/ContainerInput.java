// Stand-in for net.minecraft.world.inventory.ContainerInput: only the members this project calls.
package net.minecraft.world.inventory;

public class ContainerInput {
}
