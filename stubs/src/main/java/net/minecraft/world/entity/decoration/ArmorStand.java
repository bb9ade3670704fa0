// Stand-in for net.minecraft.world.entity.decoration.ArmorStand: only the members this project calls.
package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
