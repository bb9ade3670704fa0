// Stand-in for net.minecraft.world.effect.MobEffect: only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public final class MobEffect {
	private final String name;
	private final int color;
	private final boolean beneficial;

	public MobEffect(String name, int color, boolean beneficial) {
		this.name = name;
		this.color = color;
		this.beneficial = beneficial;
	}

	/**
	 * Literal text of the stored name; Minecraft's gives a translatable component.
	 */
	public Component getDisplayName() { return Component.literal(name); }
	public int getColor() { return color; }
	public boolean isBeneficial() { return beneficial; }
	@Override public String toString() { return name; }
}
