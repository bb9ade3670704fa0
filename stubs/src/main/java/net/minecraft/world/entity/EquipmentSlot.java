// Stand-in for net.minecraft.world.entity.EquipmentSlot: only the members this project calls.
package net.minecraft.world.entity;

public class EquipmentSlot {
}
