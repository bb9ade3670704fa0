// Stand-in for net.minecraft.world.item.Items: only the members this project calls; the game's other item ids come from a plain list (standin/items.txt), and ids outside it are made on first use.
package net.minecraft.world.item;

import java.util.Locale;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Blocks;

public final class Items {
	public static final Item AIR = block("air");
	public static final Item STONE = block("stone");
	public static final Item COBBLESTONE = block("cobblestone");
	public static final Item OAK_PLANKS = block("oak_planks");
	public static final Item GLASS = block("glass");
	public static final Item TORCH = block("torch");
	public static final Item CHEST = block("chest");
	public static final Item SHULKER_BOX = register("shulker_box", new Item.Properties().stacksTo(1));
	public static final Item ANCIENT_DEBRIS = block("ancient_debris");
	public static final Item DRAGON_EGG = register("dragon_egg", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item HEAVY_CORE = register("heavy_core", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item SNIFFER_EGG = register("sniffer_egg", new Item.Properties().rarity(Rarity.UNCOMMON));
	public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item.Properties().rarity(Rarity.RARE));
	public static final Item ARROW = item("arrow");
	public static final Item SPECTRAL_ARROW = item("spectral_arrow");
	public static final Item TIPPED_ARROW = item("tipped_arrow");
	public static final Item BONE = item("bone");
	public static final Item DIAMOND = item("diamond");
	public static final Item IRON_INGOT = item("iron_ingot");
	public static final Item GOLD_INGOT = item("gold_ingot");
	public static final Item NETHERITE_SCRAP = item("netherite_scrap");
	public static final Item NETHERITE_INGOT = item("netherite_ingot");
	public static final Item REDSTONE = item("redstone");
	public static final Item SHULKER_SHELL = item("shulker_shell");
	public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item.Properties().rarity(Rarity.UNCOMMON));
	public static final Item NAUTILUS_SHELL = item("nautilus_shell");
	public static final Item NETHER_STAR = register("nether_star", new Item.Properties().rarity(Rarity.RARE));
	public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
	public static final Item SNOWBALL = register("snowball", new Item.Properties().stacksTo(16));
	public static final Item EGG = register("egg", new Item.Properties().stacksTo(16));
	public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item.Properties().rarity(Rarity.UNCOMMON));
	public static final Item FIREWORK_ROCKET = item("firework_rocket");
	public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
	public static final Item POTION = register("potion", new Item.Properties().stacksTo(1));
	public static final Item SPLASH_POTION = register("splash_potion", new Item.Properties().stacksTo(1));
	public static final Item LINGERING_POTION = register("lingering_potion", new Item.Properties().stacksTo(1));
	public static final Item COOKED_BEEF = food("cooked_beef", 8, 12.8f);
	public static final Item CARROT = food("carrot", 3, 3.6f);
	public static final Item GOLDEN_APPLE = register("golden_apple", new Item.Properties().rarity(Rarity.RARE).food(new FoodProperties(4, 9.6f, true)));
	public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item.Properties().rarity(Rarity.EPIC).food(new FoodProperties(4, 9.6f, true)));
	public static final Item ROTTEN_FLESH = food("rotten_flesh", 4, 0.8f);
	public static final Item SPIDER_EYE = food("spider_eye", 2, 3.2f);
	public static final Item POISONOUS_POTATO = food("poisonous_potato", 2, 1.2f);
	public static final Item PUFFERFISH = food("pufferfish", 1, 0.2f);
	public static final Item BOW = register("bow", new BowItem(id("bow"), new Item.Properties().durability(384)));
	public static final Item CROSSBOW = register("crossbow", new Item.Properties().durability(465));
	public static final Item TRIDENT = register("trident", new Item.Properties().durability(250).rarity(Rarity.RARE));
	public static final Item MACE = register("mace", new Item.Properties().durability(500).rarity(Rarity.EPIC));
	public static final Item SHIELD = register("shield", new Item.Properties().durability(336));
	public static final Item ELYTRA = register("elytra", new Item.Properties().durability(432).rarity(Rarity.EPIC));
	public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item.Properties().durability(1561));
	public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item.Properties().durability(363));
	public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item.Properties().durability(528));
	public static final Item IRON_LEGGINGS = register("iron_leggings", new Item.Properties().durability(225));
	public static final Item IRON_BOOTS = register("iron_boots", new Item.Properties().durability(195));
	public static final Item GOLDEN_BOOTS = register("golden_boots", new Item.Properties().durability(91));

	static {
		// The rest of the game's item ids, from a plain list.
		try (var in = Items.class.getResourceAsStream("/standin/items.txt")) {
			// Each listed id without a field above gets a plain item through byId, so listed tools
			// and armour get guessed durabilities.
			new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).lines().forEach(Items::byId);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private Items() {
	}

	private static Identifier id(String path) { return Identifier.withDefaultNamespace(path); }
	private static Item item(String path) { return register(path, new Item.Properties()); }
	private static Item food(String path, int nutrition, float saturation) { return register(path, new Item.Properties().food(new FoodProperties(nutrition, saturation, false))); }
	private static Item block(String path) { return register(path, new BlockItem(id(path), Blocks.byId(path), new Item.Properties())); }
	private static Item register(String path, Item.Properties properties) { return register(path, new Item(id(path), properties)); }
	private static Item register(String path, Item item) { return BuiltInRegistries.ITEM.register(id(path), item); }

	/** The item of an id such as "diamond" or "minecraft:diamond_sword"; the stand-in world makes unknown ids on first use. */
	public static synchronized Item byId(String text) {
		// An unknown id makes and registers a new plain item here; the game's item registry has
		// fixed contents and gives air for an unknown id. Paths ending like tools get durability
		// 250 and armour 200, not the game's per-material values: "diamond_sword" gets 250 here,
		// while the game gives it 1561.
		Identifier id = Identifier.parse(text.toLowerCase(Locale.ROOT));
		Item known = BuiltInRegistries.ITEM.getValue(id);
		if (known != null) return known;
		String p = id.getPath();
		Item.Properties props = new Item.Properties();
		if (p.endsWith("_sword") || p.endsWith("_axe") || p.endsWith("_pickaxe") || p.endsWith("_shovel") || p.endsWith("_hoe") || p.endsWith("_spear")) props.durability(250);
		else if (p.endsWith("_helmet") || p.endsWith("_chestplate") || p.endsWith("_leggings") || p.endsWith("_boots")) props.durability(200);
		return BuiltInRegistries.ITEM.register(id, new Item(id, props));
	}
}
