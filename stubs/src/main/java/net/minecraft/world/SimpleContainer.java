// Stand-in for net.minecraft.world.SimpleContainer: only the members this project calls.
package net.minecraft.world;

public class SimpleContainer {
}
