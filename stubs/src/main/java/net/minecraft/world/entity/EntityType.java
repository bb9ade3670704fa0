// Stand-in for net.minecraft.world.entity.EntityType: only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public final class EntityType<T extends Entity> {
	private final String id;
	private final String name;
	private final float width, height;
	private final boolean hostile;

	public EntityType(String id, String name, float width, float height, boolean hostile) {
		this.id = id;
		this.name = name;
		this.width = width;
		this.height = height;
		this.hostile = hostile;
	}

	public String id() { return id; }
	public float width() { return width; }
	public float height() { return height; }
	public boolean hostile() { return hostile; }
	/**
	 * Literal name, where Minecraft's gives a translatable component.
	 */
	public Component getDescription() { return Component.literal(name); }
	@Override public String toString() { return id; }
}
