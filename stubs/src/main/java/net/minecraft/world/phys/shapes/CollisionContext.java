// Stand-in for net.minecraft.world.phys.shapes.CollisionContext: only the members this project calls.
package net.minecraft.world.phys.shapes;

public class CollisionContext {
}
