// Stand-in game only: the world given as a JSON file at the start (no such class in the game).
package net.minecraft.client.multiplayer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The world file (JSON; every key but "player" may be left out):
 * {"name": "...", "singleplayer": true | "server": "host:port", "time": 6000, "weather": "clear|rain|thunder",
 *  "biome": "plains", "floor": 63 (stone below this y),
 *  "player": {"name", "pos": [x,y,z], "yaw", "pitch", "dimension", "gamemode", "health", "food", "saturation", "xp",
 *             "armour": {"head"|"chest"|"legs"|"feet": item}, "offhand": item, "selected": 0,
 *             "inventory": [{"id", "count", "slot", "damage", "name"}], "effects": [{"id", "duration", "amplifier"}]},
 *  "entities": [{"type", "pos": [x,y,z], "health", "name", "item": item, "mainhand": item, "offhand": item}],
 *  "blocks": [{"pos": [x,y,z], "block", "properties": {...}, "items": [{"id", "count", "slot", ...}] (a chest's or barrel's contents)}]}
 * An item is an id or {"id", "count", "damage", "name"}.
 */
public final class StandInWorld {
	private static final double REACH = 4.5, ENTITY_REACH = 3.0;
	private static final PacketSender SENDER = new PacketSender() {
	};
	private static int nextContainerId, floor;

	private StandInWorld() {
	}

	/** Joins the world described by {@code worldFile}: sets player and level, fires the connection JOIN event. */
	public static void join(Minecraft mc, Path worldFile) {
		JsonObject root;
		try {
			root = JsonParser.parseString(Files.readString(worldFile, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the world file " + worldFile, e);
		}
		if (mc.level != null) disconnect(mc);
		JsonObject p = root.has("player") ? root.getAsJsonObject("player") : new JsonObject();
		String worldName = str(root, "name", "New World");
		boolean singleplayer = !root.has("server") || bool(root, "singleplayer", false);
		ResourceKey<Level> dimension = dimension(str(p, "dimension", "overworld"));
		String biome = str(root, "biome", biome(dimension));
		floor = root.has("floor") ? root.get("floor").getAsInt() : Integer.MIN_VALUE;

		ClientLevel level = new ClientLevel(dimension, biome, floor);
		level.setDayTime(root.has("time") ? root.get("time").getAsLong() : 6000L);
		String weather = str(root, "weather", "clear");
		level.setWeather(weather.equals("rain"), weather.equals("thunder"));
		ServerData serverData = singleplayer ? null : new ServerData(worldName, str(root, "server", "localhost"));
		ClientPacketListener connection = new ClientPacketListener(serverData);

		LocalPlayer player = new LocalPlayer(level, str(p, "name", mc.getUser().getName()), connection);
		player.input = new KeyboardInput(mc.options);
		player.setUUID(mc.getUser().getProfileId());
		double[] pos = vec(p, "pos", new double[] {0.5, floor == Integer.MIN_VALUE ? 64 : floor, 0.5});
		player.moveTo(pos[0], pos[1], pos[2]);
		player.setYRot((float) num(p, "yaw", 0));
		player.setXRot((float) num(p, "pitch", 0));
		player.setGameMode(GameType.byName(str(p, "gamemode", "survival")));
		player.setHealth((float) num(p, "health", 20));
		player.getFoodData().setFoodLevel((int) num(p, "food", 20));
		player.getFoodData().setSaturation((float) num(p, "saturation", 5));
		player.totalExperience = (int) num(p, "xp", 0);
		if (p.has("inventory")) for (JsonElement e : p.getAsJsonArray("inventory")) {
			JsonObject o = e.getAsJsonObject();
			player.getInventory().setItem(o.has("slot") ? o.get("slot").getAsInt() : firstFree(player), stack(o));
		}
		if (p.has("armour")) for (Map.Entry<String, JsonElement> e : p.getAsJsonObject("armour").entrySet())
			player.setItemSlot(EquipmentSlot.valueOf(e.getKey().toUpperCase(Locale.ROOT)), stack(e.getValue()));
		if (p.has("offhand")) player.setItemSlot(EquipmentSlot.OFFHAND, stack(p.get("offhand")));
		player.getInventory().setSelectedSlot((int) num(p, "selected", 0));
		if (p.has("effects")) for (JsonElement e : p.getAsJsonArray("effects")) {
			JsonObject o = e.getAsJsonObject();
			player.addEffect(new MobEffectInstance(MobEffects.byId(str(o, "id", "speed")), (int) num(o, "duration", -1), (int) num(o, "amplifier", 0)));
		}
		level.addEntity(player);
		connection.addPlayerInfo(new PlayerInfo(player.getUUID(), player.getScoreboardName(), (int) num(root, "ping", singleplayer ? 0 : 40)));

		ServerLevel serverLevel = singleplayer ? new ServerLevel(dimension, biome, floor) : null;
		if (root.has("blocks")) for (JsonElement e : root.getAsJsonArray("blocks")) {
			JsonObject o = e.getAsJsonObject();
			double[] b = vec(o, "pos", new double[3]);
			BlockState state = Blocks.byId(str(o, "block", "stone")).defaultBlockState();
			if (o.has("properties")) for (Map.Entry<String, JsonElement> prop : o.getAsJsonObject("properties").entrySet())
				state = state.withText(prop.getKey(), prop.getValue().getAsString());
			BlockPos at = new BlockPos((int) b[0], (int) b[1], (int) b[2]);
			level.setBlock(at, state);
			if (serverLevel != null) serverLevel.setBlock(at, state);
			if (o.has("items")) for (JsonElement item : o.getAsJsonArray("items")) {
				SimpleContainer container = level.containerAt(at);
				JsonObject io = item.getAsJsonObject();
				container.setItem(io.has("slot") ? io.get("slot").getAsInt() : firstFree(container), stack(io));
			}
		}
		if (root.has("entities")) for (JsonElement e : root.getAsJsonArray("entities")) {
			Entity entity = entity(level, e.getAsJsonObject());
			level.addEntity(entity);
			if (entity instanceof RemotePlayer other) connection.addPlayerInfo(new PlayerInfo(other.getUUID(), other.getScoreboardName(), (int) num(e.getAsJsonObject(), "ping", 40)));
		}

		mc.level = level;
		mc.player = player;
		mc.gameMode = new MultiPlayerGameMode(player);
		mc.connection = connection;
		mc.currentServer = serverData;
		mc.singleplayerServer = singleplayer ? new IntegratedServer(worldName, saveFolder(mc, str(root, "folder", worldName)), serverLevel) : null;
		pick(mc);
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, SENDER, mc);
	}

	/** Advances the joined world by one tick; the server's side sends the time every second and lets the player pick up items. */
	public static void tick(Minecraft mc) {
		if (mc.level == null || mc.player == null) return;
		mc.level.tick();
		for (Entity e : mc.level.entitiesForRendering())
			if (e instanceof LivingEntity mob && !(e instanceof Player) && mob.deathTime >= 20) mc.level.removeEntity(e.getId());
		if (!mc.level.tickRateManager().isFrozen() && mc.level.getGameTime() % 20 == 0)
			mc.connection.handleSetTime(new ClientboundSetTimePacket(mc.level.getGameTime(), mc.level.getDayTime(), true));
		pickUpItems(mc);
		pick(mc);
	}

	/** Item entities (past their pickup delay) within reach of the player go into the inventory, as far as it has room. */
	private static void pickUpItems(Minecraft mc) {
		LocalPlayer player = mc.player;
		if (player.isSpectator() || !player.isAlive()) return;
		Inventory inventory = player.getInventory();
		// The pickup box here grows by 1 block on every axis, while the game grows a player's box
		// by 1 horizontally and 0.5 vertically. So items up to 1 block above or below are picked
		// up here.
		for (Entity e : mc.level.getEntities(player, player.getBoundingBox().inflate(1.0), x -> x instanceof ItemEntity item && !item.hasPickUpDelay())) {
			ItemStack stack = ((ItemEntity) e).getItem();
			int slot = -1;
			// The search for a partial stack runs over slots 0 to 35 in order. The game's
			// inventory tries the selected slot and the offhand first.
			for (int i = 0; i < Inventory.INVENTORY_SIZE && slot < 0; i++) {
				ItemStack held = inventory.getItem(i);
				if (ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) slot = i;
			}
			for (int i = 0; i < Inventory.INVENTORY_SIZE && slot < 0; i++) if (inventory.getItem(i).isEmpty()) slot = i;
			if (slot < 0 || stack.isEmpty()) continue;
			ItemStack held = inventory.getItem(slot);
			// Only one slot receives items, so what overflows a partial stack is not placed in
			// another slot in the same pickup. The game's inventory spreads it over further stacks
			// and empty slots.
			int amount = held.isEmpty() ? stack.getCount() : Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
			mc.connection.handleTakeItemEntity(new ClientboundTakeItemEntityPacket(e.getId(), player.getId(), amount));
			for (Slot s : player.inventoryMenu.slots) if (s.container == inventory && s.getContainerSlot() == slot)
				mc.connection.handleContainerSetSlot(new ClientboundContainerSetSlotPacket(player.inventoryMenu.containerId, 0, s.index, stack.copyWithCount(held.getCount() + amount)));
		}
	}

	/** A living entity about to die with a totem of undying in a hand uses it up and lives on at 1 health; the server tells the client (entity event 35). */
	static boolean protectFromDeath(LivingEntity entity) {
		for (InteractionHand hand : InteractionHand.values()) {
			if (!entity.getItemInHand(hand).is(Items.TOTEM_OF_UNDYING)) continue;
			entity.setItemInHand(hand, ItemStack.EMPTY);
			// The totem only empties the hand and sets health to 1 here. In the game it also
			// clears the entity's effects and grants regeneration, absorption and fire resistance.
			entity.setHealth(1f);
			Minecraft mc = Minecraft.getInstance();
			if (mc.connection != null) mc.connection.handleEntityEvent(new ClientboundEntityEventPacket(entity, (byte) 35));
			return true;
		}
		return false;
	}

	/** Leaves the world: fires DISCONNECT, clears player and level. */
	public static void disconnect(Minecraft mc) {
		ClientPacketListener connection = mc.connection;
		if (connection != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, mc);
		mc.player = null;
		mc.level = null;
		mc.gameMode = null;
		mc.hitResult = null;
		mc.crosshairPickEntity = null;
		mc.connection = null;
		mc.currentServer = null;
		mc.singleplayerServer = null;
	}

	/**
	 * Handles a world input line and returns true for it; false when the line is not a world line:
	 * {@code disconnect}, {@code break X Y Z}, {@code use X Y Z}, {@code attack NAME|INDEX}, {@code tp X Y Z}, {@code look YAW PITCH},
	 * {@code hurt AMOUNT [CAUSE]}, {@code glide}, {@code dimension NAME}, {@code advancement ID [task|goal|challenge] TITLE}.
	 */
	public static boolean handleInput(Minecraft mc, String line) {
		String[] w = line.trim().split("\\s+");
		String cmd = w[0].toLowerCase(Locale.ROOT);
		if (!List.of("disconnect", "break", "use", "attack", "tp", "look", "hurt", "glide", "dimension", "advancement").contains(cmd)) return false;
		if (mc.level == null || mc.player == null) {
			System.out.println("[world] no world joined");
			return true;
		}
		try {
			switch (cmd) {
				case "disconnect" -> mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
				case "break" -> breakBlock(mc, pos(w));
				case "use" -> {
					BlockPos at = pos(w);
					BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false);
					mc.hitResult = hit;
					System.out.println("[world] use " + at.toShortString() + ": " + useBlock(mc.player, InteractionHand.MAIN_HAND, hit));
				}
				case "attack" -> attack(mc, line.trim().substring(w[0].length()).trim());
				case "tp" -> {
					mc.player.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
					pick(mc);
				}
				case "look" -> {
					mc.player.setYRot(Float.parseFloat(w[1]));
					mc.player.setXRot(Float.parseFloat(w[2]));
					pick(mc);
				}
				case "hurt" -> hurt(mc, Float.parseFloat(w[1]), String.join(" ", List.of(w).subList(2, w.length)));
				case "glide" -> mc.player.setFallFlying(!mc.player.isFallFlying());
				case "dimension" -> changeDimension(mc, dimension(w[1]));
				case "advancement" -> {
					boolean typed = w.length > 3 && List.of("task", "goal", "challenge").contains(w[2]);
					DisplayInfo display = new DisplayInfo(Component.literal(String.join(" ", List.of(w).subList(typed ? 3 : 2, w.length))), Component.empty(),
							typed ? AdvancementType.valueOf(w[2].toUpperCase(Locale.ROOT)) : AdvancementType.TASK);
					mc.connection.getAdvancements().earned(new AdvancementHolder(Identifier.parse(w[1]), new Advancement(Optional.of(display))));
				}
				default -> {
				}
			}
		} catch (RuntimeException e) {
			System.out.println("[world] cannot " + line.trim() + ": " + e);
		}
		return true;
	}

	/** The server's side of the player taking damage: at 0 health (with no totem in hand) its death message comes, as "NAME CAUSE" (else "NAME died"). */
	private static void hurt(Minecraft mc, float amount, String cause) {
		LocalPlayer player = mc.player;
		if (!player.isAlive()) return;
		player.setHealth(player.getHealth() - amount);
		if (player.isDeadOrDying() && !protectFromDeath(player))
			mc.connection.handlePlayerCombatKill(Component.literal(player.getScoreboardName() + " " + (cause.isEmpty() ? "died" : cause)));
	}

	/** The server moves the player to another dimension: a new level of it (the same floor; the entities stay behind), as a respawn there does. */
	private static void changeDimension(Minecraft mc, ResourceKey<Level> dimension) {
		ClientLevel level = new ClientLevel(dimension, biome(dimension), floor);
		level.setDayTime(mc.level.getDayTime());
		level.addEntity(mc.player);
		mc.level = level;
		pick(mc);
	}

	private static String biome(ResourceKey<Level> dimension) {
		return dimension.equals(Level.NETHER) ? "nether_wastes" : dimension.equals(Level.END) ? "the_end" : "plains";
	}

	/** Uses a block: the Fabric UseBlockCallback answers; when no listener acts (PASS), a chest or barrel opens. */
	static InteractionResult useBlock(Player player, InteractionHand hand, BlockHitResult hit) {
		InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, player.level(), hand, hit);
		Minecraft mc = Minecraft.getInstance();
		if (result == InteractionResult.PASS && player == mc.player && openContainer(mc, hit.getBlockPos())) return InteractionResult.SUCCESS;
		return result;
	}

	/** The server's side of opening a chest or barrel: the window opens, then its contents (the container's, then the player's 36 slots) arrive. */
	private static boolean openContainer(Minecraft mc, BlockPos pos) {
		BlockState state = mc.level.getBlockState(pos);
		if (!(state.getBlock() instanceof ChestBlock || state.getBlock() instanceof BarrelBlock)) return false;
		int id = nextContainerId = nextContainerId % 100 + 1;
		mc.connection.handleOpenScreen(new ClientboundOpenScreenPacket(id, state.getBlock().getName()));
		List<ItemStack> items = new ArrayList<>();
		SimpleContainer container = mc.level.containerAt(pos);
		for (int i = 0; i < container.getContainerSize(); i++) items.add(container.getItem(i).copy());
		Inventory inventory = mc.player.getInventory();
		for (int i = 9; i < Inventory.INVENTORY_SIZE; i++) items.add(inventory.getItem(i).copy());
		for (int i = 0; i < 9; i++) items.add(inventory.getItem(i).copy());
		mc.connection.handleContainerContent(new ClientboundContainerSetContentPacket(id, 0, items, ItemStack.EMPTY));
		return true;
	}

	private static void breakBlock(Minecraft mc, BlockPos at) {
		BlockState state = mc.level.getBlockState(at);
		if (state.isAir()) {
			System.out.println("[world] no block at " + at.toShortString());
			return;
		}
		if (mc.gameMode.startDestroyBlock(at, Direction.UP)) System.out.println("[world] broke " + state.getBlock().getName().getString() + " at " + at.toShortString());
		else System.out.println("[world] did not break " + state.getBlock().getName().getString() + " at " + at.toShortString());
	}

	private static void attack(Minecraft mc, String target) {
		List<Entity> others = new ArrayList<>();
		for (Entity e : mc.level.entitiesForRendering()) if (e != mc.player) others.add(e);
		Entity entity = null;
		if (target.matches("\\d+")) entity = Integer.parseInt(target) < others.size() ? others.get(Integer.parseInt(target)) : null;
		else for (Entity e : others) if (e.getName().getString().equalsIgnoreCase(target)) entity = e;
		if (entity == null) {
			System.out.println("[world] no entity " + target);
			return;
		}
		mc.gameMode.attack(mc.player, entity);
	}

	/** Sets what the crosshair points at, as the game does each frame: the nearest entity within 3 blocks, else a block within 4.5. */
	private static void pick(Minecraft mc) {
		LocalPlayer player = mc.player;
		Vec3 eye = player.getEyePosition(), look = player.getViewVector(1f);
		BlockHitResult block = mc.level.clip(new ClipContext(eye, eye.add(look.scale(REACH)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
		double limit = Math.min(ENTITY_REACH, block.getType() == HitResult.Type.MISS ? ENTITY_REACH : block.getLocation().distanceTo(eye));
		Vec3 end = eye.add(look.scale(limit));
		Entity best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Entity e : mc.level.getEntities(player, player.getBoundingBox().expandTowards(look.scale(limit)).inflate(1.0), Entity::isPickable)) {
			Optional<Vec3> hit = e.getBoundingBox().clip(eye, end);
			if (hit.isPresent() && hit.get().distanceTo(eye) < bestDistance) {
				best = e;
				bestDistance = hit.get().distanceTo(eye);
			}
		}
		mc.crosshairPickEntity = best;
		mc.hitResult = best != null ? new EntityHitResult(best, eye.add(look.scale(bestDistance))) : block;
	}

	private static Entity entity(ClientLevel level, JsonObject o) {
		String typeId = str(o, "type", "zombie");
		EntityType<?> type = EntityTypes.byId(typeId);
		String name = o.has("name") ? o.get("name").getAsString() : null;
		String path = type.id().substring(type.id().indexOf(':') + 1);
		Entity entity;
		if (type == EntityTypes.PLAYER) {
			String player = name != null ? name : "Player";
			entity = new RemotePlayer(level, player);
			// A player's UUID: "uuid" from the file, else the offline UUID of the name, as the game's offline mode makes it.
			entity.setUUID(o.has("uuid") ? UUID.fromString(o.get("uuid").getAsString())
				: UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8)));
		}
		else if (type == EntityTypes.ITEM) entity = new ItemEntity(level, 0, 0, 0, o.has("item") ? stack(o.get("item")) : new ItemStack(Items.STONE));
		else if (type == EntityTypes.ARMOR_STAND) entity = new ArmorStand(type, level);
		else if (path.contains("arrow") || List.of("snowball", "egg", "ender_pearl", "trident", "fireball", "small_fireball", "potion").contains(path)) entity = new Projectile(type, level);
		else if (type.hostile()) entity = new Monster(type, level);
		else entity = new LivingEntity(type, level);
		if (name != null && !(entity instanceof Player)) entity.setCustomName(Component.literal(name));
		double[] pos = vec(o, "pos", new double[3]);
		entity.moveTo(pos[0], pos[1], pos[2]);
		if (entity instanceof LivingEntity living && o.has("mainhand")) living.setItemSlot(EquipmentSlot.MAINHAND, stack(o.get("mainhand")));
		if (entity instanceof LivingEntity living && o.has("offhand")) living.setItemSlot(EquipmentSlot.OFFHAND, stack(o.get("offhand")));
		if (entity instanceof LivingEntity living && o.has("health")) {
			float health = o.get("health").getAsFloat();
			living.setMaxHealth((float) num(o, "maxHealth", Math.max(living.getMaxHealth(), health)));
			living.setHealth(health);
		}
		return entity;
	}

	private static ItemStack stack(JsonElement e) {
		if (e.isJsonPrimitive()) return new ItemStack(Items.byId(e.getAsString()));
		JsonObject o = e.getAsJsonObject();
		ItemStack stack = new ItemStack(Items.byId(str(o, "id", "stone")), (int) num(o, "count", 1));
		if (o.has("damage")) stack.setDamageValue(o.get("damage").getAsInt());
		if (o.has("name")) stack.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, Component.literal(o.get("name").getAsString()));
		return stack;
	}

	/** {@code <game dir>/saves/<name>}, made when missing as the game's integrated server does. */
	private static Path saveFolder(Minecraft mc, String name) {
		Path folder = mc.gameDirectory.toPath().resolve("saves").resolve(name);
		try {
			Files.createDirectories(folder);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return folder;
	}

	private static int firstFree(SimpleContainer container) {
		for (int i = 0; i < container.getContainerSize(); i++) if (container.getItem(i).isEmpty()) return i;
		return -1;
	}

	private static int firstFree(Player player) {
		List<ItemStack> items = player.getInventory().getNonEquipmentItems();
		for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
		return -1;
	}

	private static ResourceKey<Level> dimension(String text) {
		Identifier id = Identifier.parse(switch (text) {
			case "nether" -> "the_nether";
			case "end" -> "the_end";
			default -> text;
		});
		return id.equals(Level.NETHER.identifier()) ? Level.NETHER : id.equals(Level.END.identifier()) ? Level.END
				: id.equals(Level.OVERWORLD.identifier()) ? Level.OVERWORLD : ResourceKey.create(Registries.DIMENSION, id);
	}

	private static BlockPos pos(String[] w) {
		return BlockPos.containing(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
	}

	private static double[] vec(JsonObject o, String key, double[] fallback) {
		if (!o.has(key)) return fallback;
		JsonArray a = o.getAsJsonArray(key);
		return new double[] {a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble()};
	}

	private static String str(JsonObject o, String key, String fallback) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
	}

	private static double num(JsonObject o, String key, double fallback) {
		return o.has(key) ? o.get(key).getAsDouble() : fallback;
	}

	private static boolean bool(JsonObject o, String key, boolean fallback) {
		return o.has(key) ? o.get(key).getAsBoolean() : fallback;
	}
}
