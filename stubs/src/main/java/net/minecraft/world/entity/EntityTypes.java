// Stand-in for net.minecraft.world.entity.EntityTypes: only the members this project calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class EntityTypes {
	private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();
	public static final EntityType<Entity> PLAYER = add("player", 0.6f, 1.8f, false);
	public static final EntityType<Entity> ITEM = add("item", 0.25f, 0.25f, false);
	public static final EntityType<Entity> ARMOR_STAND = add("armor_stand", 0.5f, 1.975f, false);
	public static final EntityType<Entity> ARROW = add("arrow", 0.5f, 0.5f, false);
	public static final EntityType<Entity> ZOMBIE = add("zombie", 0.6f, 1.95f, true);
	public static final EntityType<Entity> SKELETON = add("skeleton", 0.6f, 1.99f, true);
	public static final EntityType<Entity> CREEPER = add("creeper", 0.6f, 1.7f, true);
	public static final EntityType<Entity> SPIDER = add("spider", 1.4f, 0.9f, true);
	public static final EntityType<Entity> ENDERMAN = add("enderman", 0.6f, 2.9f, true);
	public static final EntityType<Entity> ENDER_DRAGON = add("ender_dragon", 16f, 8f, true);
	public static final EntityType<Entity> WITHER = add("wither", 0.9f, 3.5f, true);
	public static final EntityType<Entity> ELDER_GUARDIAN = add("elder_guardian", 2f, 2f, true);
	public static final EntityType<Entity> WARDEN = add("warden", 0.9f, 2.9f, true);
	public static final EntityType<Entity> COW = add("cow", 0.9f, 1.4f, false);
	public static final EntityType<Entity> PIG = add("pig", 0.9f, 0.9f, false);
	public static final EntityType<Entity> SHEEP = add("sheep", 0.9f, 1.3f, false);
	public static final EntityType<Entity> VILLAGER = add("villager", 0.6f, 1.95f, false);

	private EntityTypes() {
	}

	@SuppressWarnings("unchecked")
	private static <T extends Entity> EntityType<T> add(String path, float w, float h, boolean hostile) {
		String[] words = path.split("_");
		StringBuilder name = new StringBuilder();
		// The display name is built from the id, so "armor_stand" becomes "Armor Stand". The game
		// takes entity names from its lang files instead.
		for (String word : words) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		EntityType<T> type = new EntityType<>("minecraft:" + path, name.toString(), w, h, hostile);
		BY_ID.put(type.id(), type);
		return type;
	}

	/** The type of an id such as "zombie" or "minecraft:zombie"; unknown ids become plain, harmless types. */
	public static EntityType<?> byId(String id) {
		String full = id.contains(":") ? id.toLowerCase(Locale.ROOT) : "minecraft:" + id.toLowerCase(Locale.ROOT);
		EntityType<?> type = BY_ID.get(full);
		// An unknown id becomes a new non-hostile type sized 0.6 by 1.8, added to the map. The
		// game's EntityType.byString gives an empty Optional instead.
		return type != null ? type : add(full.substring(full.indexOf(':') + 1), 0.6f, 1.8f, false);
	}
}
