// Stand-in for net.minecraft.world.level.block.Block: only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class Block {
	private final Properties properties;
	private final BlockState defaultState;
	private String name = "Block";

	public Block(Properties properties, Property<?>... stateProperties) {
		this.properties = properties;
		defaultState = new BlockState(this, stateProperties);
	}

	void setName(String path) { name = Item.displayName(path); }
	public BlockState defaultBlockState() { return defaultState; }
	/**
	 * A literal display name here, where Minecraft returns a translatable component built from the
	 * block's description id.
	 */
	public Component getName() { return Component.literal(name); }
	public float destroyTime() { return properties.destroyTime; }
	public boolean solid() { return properties.solid; }
	public boolean requiresTool() { return properties.requiresTool; }
	public int lightEmission() { return properties.light; }
	public Fluid fluid() { return properties.fluid; }
	@Override public String toString() { return "Block{" + name + "}"; }

	public static class Properties {
		/**
		 * A block that never calls strength takes 1.5 here, whereas Minecraft's block properties
		 * start with a destroy time of 0.
		 */
		float destroyTime = 1.5f;
		boolean solid = true, requiresTool;
		int light;
		Fluid fluid = Fluids.EMPTY;

		public static Properties of() { return new Properties(); }
		public Properties strength(float time) { destroyTime = time; return this; }
		public Properties noCollision() { solid = false; return this; }
		public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }
		public Properties lightLevel(int level) { light = level; return this; }
		public Properties liquid(Fluid f) { fluid = f; solid = false; destroyTime = 100f; return this; }
	}
}
