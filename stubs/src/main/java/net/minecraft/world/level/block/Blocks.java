// Stand-in for net.minecraft.world.level.block.Blocks: the blocks of the stand-in world (other ids are made on first use).
package net.minecraft.world.level.block;

import java.util.Locale;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
	public static final Block AIR = register("air", new Block(Block.Properties.of().strength(0f).noCollision()));
	public static final Block STONE = register("stone", new Block(Block.Properties.of().requiresCorrectToolForDrops()));
	public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of().strength(-1f)));
	public static final Block WATER = register("water", new Block(Block.Properties.of().liquid(Fluids.WATER)));
	public static final Block LAVA = register("lava", new Block(Block.Properties.of().liquid(Fluids.LAVA).lightLevel(15)));
	public static final Block TORCH = register("torch", new Block(Block.Properties.of().strength(0f).noCollision().lightLevel(14)));
	public static final Block CHEST = register("chest", new ChestBlock(Block.Properties.of().strength(2.5f)));
	public static final Block TRAPPED_CHEST = register("trapped_chest", new ChestBlock(Block.Properties.of().strength(2.5f)));
	public static final Block BARREL = register("barrel", new BarrelBlock(Block.Properties.of().strength(2.5f)));
	public static final Block FURNACE = register("furnace", new AbstractFurnaceBlock(Block.Properties.of().strength(3.5f).requiresCorrectToolForDrops()));
	public static final Block BLAST_FURNACE = register("blast_furnace", new AbstractFurnaceBlock(Block.Properties.of().strength(3.5f).requiresCorrectToolForDrops()));
	public static final Block SMOKER = register("smoker", new AbstractFurnaceBlock(Block.Properties.of().strength(3.5f).requiresCorrectToolForDrops()));
	public static final Block BREWING_STAND = register("brewing_stand", new BrewingStandBlock(Block.Properties.of().strength(0.5f).lightLevel(1)));
	public static final Block DISPENSER = register("dispenser", new DispenserBlock(Block.Properties.of().strength(3.5f).requiresCorrectToolForDrops()));
	public static final Block DROPPER = register("dropper", new DispenserBlock(Block.Properties.of().strength(3.5f).requiresCorrectToolForDrops()));
	public static final Block HOPPER = register("hopper", new HopperBlock(Block.Properties.of().strength(3f).requiresCorrectToolForDrops()));
	public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(Block.Properties.of().strength(2f)));
	public static final Block GLOWSTONE = register("glowstone", new Block(Block.Properties.of().strength(0.3f).lightLevel(15)));
	public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(Block.Properties.of().strength(30f).requiresCorrectToolForDrops()));
	public static final Block OBSIDIAN = register("obsidian", new Block(Block.Properties.of().strength(50f).requiresCorrectToolForDrops()));

	private Blocks() {
	}

	private static Block register(String path, Block block) {
		block.setName(path);
		return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(path), block);
	}

	/** The block of an id such as "stone" or "minecraft:oak_log"; unknown ids become plain solid blocks (ores need a pickaxe, glass and leaves break fast). */
	public static synchronized Block byId(String text) {
		Identifier id = Identifier.parse(text.toLowerCase(Locale.ROOT));
		// Minecraft's Blocks has no such lookup, and its block registry gives air for an unknown
		// id instead of registering a new block as this method does.
		Block known = BuiltInRegistries.BLOCK.getValue(id);
		if (known != null) return known;
		String p = id.getPath();
		Block.Properties props = Block.Properties.of();
		if (p.endsWith("_ore") || p.contains("stone") || p.contains("deepslate") || p.endsWith("_block")) props.strength(3f).requiresCorrectToolForDrops();
		else if (p.contains("glass") || p.contains("leaves")) props.strength(0.3f);
		else if (p.contains("torch") || p.contains("flower") || p.endsWith("grass") || p.contains("sapling")) props.strength(0f).noCollision();
		Block block = p.endsWith("shulker_box") ? new ShulkerBoxBlock(props.strength(2f)) : new Block(props);
		block.setName(p);
		return BuiltInRegistries.BLOCK.register(id, block);
	}
}
