/*
 * Remembers the item totals of containers the player opens, one entry per dimension and block
 * position, saved to a JSON file per world and player profile. Recording is a handshake: used
 * notes the clicked container block as pending, and opened promotes it when a matching menu packet
 * arrives within five seconds. contents and slot then snapshot the menu's container slots into an
 * entry. tick expires stale state and flushes changes at most every two seconds, and revision
 * counts changes so all() can reuse its copy. A failed load sets readable false, which stops both
 * recording and saving.
 */
package dev.zalvidor.client.tracker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.modules.inventory.ContainerMemory;
import dev.zalvidor.client.utility.LocalFiles;
import dev.zalvidor.client.utility.WorldScope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Stores one local snapshot of a container's contents per world and block position.
 * Chests, barrels, shulkers, hoppers, dispensers, furnaces and brewing stands are supported.
 */
public final class ContainerBookmarks {
	/**
	 * Total count of one item id across all container slots, labelled with the hover name of one
	 * of its stacks.
	 */
	public record ItemCount(String id, String name, long count) {
	}

	/**
	 * Stored snapshot; id is built by id() from the dimension and coordinates, and seen is the
	 * wall-clock millis of the last recording.
	 */
	public record Entry(String id, String title, String dimension, int x, int y, int z, long seen,
			List<ItemCount> items) {
	}

	/**
	 * Limits on entries per file, on container slots accepted, on file size (4 MiB), and
	 * nanosecond windows of 5 s for open matching and 2 s between saves.
	 */
	private static final int MAX_ENTRIES = 256;
	private static final int MAX_SLOTS = 64;
	private static final int MAX_FILE = 4 * 1024 * 1024;
	private static final long OPEN_TTL = 5_000_000_000L;
	private static final long SAVE_EVERY = 2_000_000_000L;
	/**
	 * Insertion order tracks recency: contents removes and re-puts an id, so the oldest key comes
	 * first and is the one evicted.
	 */
	private static final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
	private static WorldScope scope;
	private static Path file;
	/**
	 * pending is the container block last used; opened is a pending block whose menu has been
	 * matched, with the menu's id in menuId.
	 */
	private static Pending pending, opened;
	private static String title = "", error = "";
	private static int menuId = -1, slots;
	/**
	 * readable goes false only after a failed load; received marks that the opened menu's first
	 * full contents have arrived.
	 */
	private static boolean dirty, readable = true, received;
	/**
	 * snapshotRevision starts at -1 so the first call to all() always builds a copy.
	 */
	private static long revision, lastSave, snapshotRevision = -1L;
	private static List<Entry> snapshot = List.of();

	private ContainerBookmarks() {
	}

	public static boolean active() {
		return scope != null;
	}
	public static String worldName() {
		return scope == null ? "" : scope.name();
	}
	public static String error() {
		return error;
	}
	public static long revision() {
		return revision;
	}
	public static int size() {
		return entries.size();
	}

	public static List<Entry> all() {
		// The copy is rebuilt only when revision has changed, so calls between changes return the
		// same immutable list.
		if (snapshotRevision != revision) {
			snapshot = List.copyOf(entries.values());
			snapshotRevision = revision;
		}
		return snapshot;
	}

	public static void onJoin(Minecraft mc) {
		// Flushes and resets any previous world before switching scope.
		onLeave();
		scope = WorldScope.current(mc);
		if (scope == null)
			return;
		// The file name hashes the world key together with the player's profile id, so each
		// account gets its own bookmarks per world.
		file = ConfigManager.dir().resolve("containers").resolve(
				WorldScope.hash(scope.key() + ':' + mc.getUser().getProfileId())
						+ ".json");
		readable = true;
		error = "";
		if (!Files.exists(file))
			return;
		try {
			JsonObject root = JsonParser.parseString(LocalFiles.read(file, MAX_FILE))
					.getAsJsonObject();
			// A version other than 1, a row that fails validate or a read failure all end in the
			// catch below.
			if (root.get("version").getAsInt() != 1)
				throw new IllegalArgumentException();
			for (JsonElement row : root.getAsJsonArray("containers")) {
				// Rows beyond MAX_ENTRIES are ignored rather than rejected.
				if (entries.size() >= MAX_ENTRIES)
					break;
				Entry e = ConfigManager.GSON.fromJson(row, Entry.class);
				validate(e);
				// Titles are cleaned again to 64 characters, and item lists are copied into
				// immutable lists.
				entries.put(e.id(),
						new Entry(e.id(), WorldScope.clean(e.title(), 64), e.dimension(),
								e.x(), e.y(), e.z(), e.seen(), List.copyOf(e.items())));
			}
			revision++;
		} catch (Exception e) {
			// Nothing loaded is kept. readable false blocks recording and makes save return early,
			// leaving the file on disk as it was.
			entries.clear();
			readable = false;
			error = "Couldn't read container bookmarks. Existing file kept; recording is paused.";
			Goon.LOGGER.warn("Couldn't read local container bookmarks; existing file retained.");
		}
	}

	private static void validate(Entry e) {
		// A row is rejected if its dimension or item ids are not lowercase namespace:path, or if x
		// or z exceed 30,000,000 or y exceeds 4096 in absolute value. Counts must lie between 1
		// and Integer.MAX_VALUE, and the id must equal the one rebuilt from the row's fields, e.g.
		// minecraft:overworld at 10, 64, -3 needs the id minecraft:overworld:10,64,-3. The long
		// casts keep Math.abs correct for Integer.MIN_VALUE.
		if (e == null || e.dimension() == null || !e.dimension().matches("[a-z0-9_.-]+:[a-z0-9/._-]+") ||
				Math.abs((long) e.x()) > 30_000_000 ||
				Math.abs((long) e.z()) > 30_000_000 ||
				Math.abs((long) e.y()) > 4096 ||
				e.seen() < 0 ||
				e.title() == null ||
				e.title().length() > 128 ||
				e.items() == null ||
				e.items().size() > MAX_SLOTS
						|| !id(e.dimension(), new BlockPos(e.x(), e.y(), e.z())).equals(e.id()))
			throw new IllegalArgumentException();
		for (ItemCount item : e.items()) {
			if (item == null ||
					item.id() == null ||
					item.id().length() > 256 ||
					!item.id().matches("[a-z0-9_.-]+:[a-z0-9/._-]+") ||
					item.name() == null ||
					item.name().length() > 128 ||
					item.count() <= 0 ||
					item.count() > Integer.MAX_VALUE)
				throw new IllegalArgumentException();
		}
	}

	public static void onLeave() {
		// Saves while file and dirty are still set, then drops all state; the revision bump makes
		// all() return an empty list.
		save();
		scope = null;
		file = null;
		entries.clear();
		cancel();
		revision++;
		dirty = false;
	}

	public static void cancel() {
		pending = opened = null;
		menuId = -1;
		slots = 0;
		received = false;
	}

	/**
	 * world holds the level instance and is compared by identity, so a pending or opened container
	 * from an earlier level never matches.
	 */
	private record Pending(Object world, BlockPos pos, String kind, String dimension, long at) {
	}

	private static String id(String dimension, BlockPos pos) {
		return dimension + ':' + pos.getX() + ',' + pos.getY() + ',' + pos.getZ();
	}

	private static String kind(BlockState state) {
		Block b = state.getBlock();
		// Barrels share the chest kind, so matches expects a ChestMenu for them.
		if (b instanceof ChestBlock || b instanceof BarrelBlock)
			return "chest";
		if (b instanceof ShulkerBoxBlock)
			return "shulker";
		if (b instanceof HopperBlock)
			return "hopper";
		if (b instanceof DispenserBlock)
			return "dispenser";
		if (b instanceof AbstractFurnaceBlock)
			return "furnace";
		if (b instanceof BrewingStandBlock)
			return "brewing";
		return "";
	}

	public static void used(Minecraft mc, BlockHitResult hit) {
		if (!ContainerMemory.recording() || !readable || scope == null || mc.level == null || mc.player == null)
			return;
		BlockState state = mc.level.getBlockState(hit.getBlockPos());
		String kind = kind(state);
		// Any block use clears the previous pending block, so clicking a non-container cancels a
		// recent container click.
		pending = null;
		if (kind.isEmpty())
			return;
		BlockPos pos = hit.getBlockPos();
		// Double chests are keyed by the half with the smaller x, then z.
		if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
			BlockPos other = pos.relative(ChestBlock.getConnectedDirection(state));
			// Example: halves at x=4 and x=5 with equal z are both keyed at x=4, so opening either
			// half updates the same entry.
			if (other.getX() < pos.getX() || (other.getX() == pos.getX() && other.getZ() < pos.getZ()))
				pos = other;
		}
		// The timestamp uses nanoTime so that opened and tick can measure OPEN_TTL against it.
		pending = new Pending(mc.level, pos.immutable(), kind, mc.level.dimension().identifier().toString(),
				System.nanoTime());
	}

	private static boolean matches(String kind, AbstractContainerMenu menu) {
		return switch (kind) {
			case "chest" -> menu instanceof ChestMenu;
			case "shulker" -> menu instanceof ShulkerBoxMenu;
			case "hopper" -> menu instanceof HopperMenu;
			case "dispenser" -> menu instanceof DispenserMenu;
			case "furnace" -> menu instanceof AbstractFurnaceMenu;
			case "brewing" -> menu instanceof BrewingStandMenu;
			default -> false;
		};
	}

	public static void opened(Minecraft mc, ClientboundOpenScreenPacket packet) {
		// Every open packet first clears the previous opened menu, so a menu that fails the checks
		// below is never recorded.
		opened = null;
		menuId = -1;
		received = false;
		if (!ContainerMemory.recording() || !readable || pending == null || mc.player == null ||
				mc.level != pending.world() ||
				System.nanoTime() - pending.at() > OPEN_TTL)
			return;
		AbstractContainerMenu menu = mc.player.containerMenu;
		// The open menu must carry the packet's id and be the type expected for the clicked block,
		// and the block centre must be within 10 blocks (squared distance 100).
		if (menu.containerId != packet.getContainerId() ||
				!matches(pending.kind(), menu) ||
				mc.player.distanceToSqr(pending.pos().getX() + .5, pending.pos().getY() + .5,
						pending.pos().getZ() + .5) > 100)
			return;
		// Container slots are the menu slots minus the 36 player inventory slots; a double chest's
		// 90 menu slots give 54.
		int size = menu.slots.size() - 36;
		if (size <= 0 || size > MAX_SLOTS)
			return;
		for (int i = 0; i < size; i++) {
			Slot slot = menu.slots.get(i);
			// If any counted slot belongs to the player's inventory, the layout is not a plain
			// container and nothing is opened.
			if (slot.container == mc.player.getInventory())
				return;
		}
		opened = pending;
		pending = null;
		menuId = menu.containerId;
		slots = size;
		title = WorldScope.clean(packet.getTitle().getString(), 64);
	}

	public static void contents(Minecraft mc, int id) {
		if (!ContainerMemory.recording() || !readable || opened == null || scope == null || mc.player == null ||
				mc.level != opened.world() ||
				id != menuId ||
				mc.player.containerMenu.containerId != id)
			return;
		// The first call after opening always records and refreshes seen even when nothing
		// changed; later calls record only when something changed.
		boolean first = !received;
		received = true;
		// totals keeps item ids in the order of their first slot, and names keeps the last stack
		// seen per id to label the total. Example: slots holding 64 and 20 of one item give a
		// single ItemCount of 84.
		var totals = new LinkedHashMap<String, Long>();
		var names = new HashMap<String, ItemStack>();
		for (int i = 0; i < slots; i++) {
			ItemStack stack = mc.player.containerMenu.slots.get(i).getItem();
			if (stack.isEmpty())
				continue;
			String item = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
			totals.merge(item, (long) stack.getCount(), Long::sum);
			names.put(item, stack);
		}
		ArrayList<ItemCount> counts = new ArrayList<>(totals.size());
		totals.forEach((item, count) -> counts.add(new ItemCount(item,
				WorldScope.clean(names.get(item).getHoverName().getString(), 64),
				count)));
		BlockPos p = opened.pos();
		Entry entry = new Entry(id(opened.dimension(), p), title, opened.dimension(), p.getX(), p.getY(), p.getZ(),
				System.currentTimeMillis(), List.copyOf(counts));
		Entry previous = entries.get(entry.id());
		if (!first && previous != null && previous.title().equals(entry.title()) &&
				previous.items().equals(entry.items()))
			return; // later updates that change nothing are not recorded again
		// Removing before putting moves the id to the end as the newest, after which the oldest
		// keys are evicted down to MAX_ENTRIES.
		entries.remove(entry.id());
		entries.put(entry.id(), entry);
		while (entries.size() > MAX_ENTRIES)
			entries.remove(entries.keySet().iterator().next());
		// The change waits for the throttled save in tick instead of being written on every
		// packet.
		dirty = true;
		revision++;
	}

	public static void slot(Minecraft mc, int id, int slot) {
		// A single-slot update rescans the whole container, but only after the first full contents
		// and only for slots inside the container range.
		if (received && slot >= 0 && slot < slots)
			contents(mc, id);
	}

	public static void tick(Minecraft mc) {
		// With recording off, in-flight pending and opened state is dropped.
		if (!ContainerMemory.recording()) {
			pending = null;
			opened = null;
			menuId = -1;
		}
		if (pending != null &&
				(mc.level != pending.world() || System.nanoTime() - pending.at() > OPEN_TTL))
			pending = null;
		// Closing the menu or changing level ends the opened session, so later content packets are
		// ignored.
		if (opened != null && (mc.player == null ||
				mc.level != opened.world() ||
				mc.player.containerMenu.containerId != menuId)) {
			opened = null;
			menuId = -1;
		}
		// Saves at most once per SAVE_EVERY while dirty; a failed save leaves dirty set, so it is
		// retried on a later tick.
		if (dirty && System.nanoTime() - lastSave >= SAVE_EVERY) {
			lastSave = System.nanoTime();
			save();
		}
	}

	public static boolean remove(String id) {
		if (entries.remove(id) == null)
			return false;
		dirty = true;
		revision++;
		// A removal is written immediately instead of waiting for tick.
		save();
		return true;
	}

	private static void save() {
		if (!dirty || file == null || !readable)
			return;
		try {
			JsonObject data = new JsonObject();
			data.addProperty("version", 1);
			data.add("containers", ConfigManager.GSON.toJsonTree(entries.values()));
			String text = ConfigManager.GSON.toJson(data);
			// Output larger than MAX_FILE bytes counts as a failed save: nothing is written and
			// dirty stays true.
			if (text.getBytes(StandardCharsets.UTF_8).length > MAX_FILE)
				throw new IOException();
			LocalFiles.write(file, text);
			dirty = false;
			error = "";
		} catch (Exception e) {
			error = "Couldn't save bookmarks. Check your config folder.";
			Goon.LOGGER.warn("Couldn't save local container bookmarks.");
		}
	}
}
