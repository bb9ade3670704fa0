// Stand-in for net.minecraft.world.entity.EquipmentSlot: only the members this project calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
	MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY, SADDLE;

	public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
	public boolean isArmor() { return this == FEET || this == LEGS || this == CHEST || this == HEAD; }
}
