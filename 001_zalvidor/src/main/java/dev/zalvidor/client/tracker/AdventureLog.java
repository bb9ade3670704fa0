/*
 * Keeps a per-world list of log entries in a static list, loaded from JSON by onJoin and rewritten
 * in full by save after every change. The public feeds (onDeath, onBossKilled, onTravel, onPickup,
 * onAdvancement) build entries and pass them through the private add. add drops entries while no
 * world is joined or the enabled check fails, trims the list to MAX_ENTRIES and may fire the
 * screenshot hook. onJoin must run before anything can be recorded, since worldKey stays null
 * until then. onLeave writes a session entry and then resets worldKey to null.
 */
package dev.zalvidor.client.tracker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.modules.world.WorldHuds;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * A personal log for the current world. Kept in memory while you are in the world and
 * saved to the config folder under the world's key.
 *
 * <p>Deaths, boss kills, dimension travel and advancements are written instantly, while
 * item pickups are filtered (via {@link LootTracker#isValuable}) and repeated pickups of
 * the same thing within a minute merge into one entry with a count.
 */
public final class AdventureLog {
	private AdventureLog() {
	}

	/**
	 * Category of an entry; each constant's label and color are fixed and only read back through
	 * the accessors.
	 */
	public enum Type {
		DEATH("Deaths", 0xFFF0616D),
		BOSS("Bosses", 0xFFFF8A3D),
		DROP("Rare finds", 0xFF4DA3FF),
		ADVANCEMENT("Advancements", 0xFFF5B83D),
		TRAVEL("Travel", 0xFF9D8CFF),
		SESSION("Sessions", 0xFF8B909A);

		private final String label;
		private final int color;

		Type(String label, int color) {
			this.label = label;
			this.color = color;
		}

		public String label() {
			return this.label;
		}

		public int color() {
			return this.color;
		}
	}

	/**
	 * One log line. hasPosition decides whether dimension and x, y, z mean anything; entries
	 * without a position carry an empty dimension and zeros. count is 1 unless pickups of one item
	 * merged or a larger amount was picked up at once.
	 */
	public record Entry(
			Type type,
			String title,
			String detail,
			long time,
			String dimension,
			int x,
			int y,
			int z,
			boolean hasPosition,
			int count) {
		/**
		 * For example, x=10, y=64, z=-3 gives "10 64 -3" followed by two spaces and the dimension
		 * name from WorldHuds; an entry without a position gives an empty string.
		 */
		public String place() {
			if (!this.hasPosition) {
				return "";
			}

			return this.x + " " + this.y + " " + this.z + "  " + WorldHuds.dimensionName(this.dimension);
		}
	}

	/** Cap per world. Old entries roll off the front once a log gets this long. */
	private static final int MAX_ENTRIES = 2000;
	/** Repeated pickups of the same item inside this window become one entry. */
	private static final long MERGE_DROPS_MS = 60_000L;
	/**
	 * Entries of the current world in the order they were added, oldest at index 0, which is the
	 * one the trim in add removes.
	 */
	private static final List<Entry> ENTRIES = new ArrayList<>();
	/**
	 * Null while no world is joined; add, onPickup, onAdvancement and file() all treat null as not
	 * being in a world.
	 */
	private static String worldKey;
	private static String worldName = "";
	/**
	 * Wall-clock millis taken at onJoin, used by onLeave to measure play time.
	 */
	private static long sessionStart;
	/** Called with the type of each new entry that asks for a screenshot. */
	private static Consumer<Type> screenshotHook = type -> {
	};
	/**
	 * Always true until setEnabledCheck replaces it.
	 */
	private static BooleanSupplier enabled = () -> true;

	public static void setScreenshotHook(Consumer<Type> hook) {
		screenshotHook = hook;
	}

	/** Gate on the module being enabled; checked before an entry is recorded. */
	public static void setEnabledCheck(BooleanSupplier check) {
		enabled = check;
	}

	public static void onJoin(Minecraft mc) {
		worldKey = WaypointManager.worldKey();
		worldName = WaypointManager.worldName();
		sessionStart = System.currentTimeMillis();
		// Clearing before loading keeps entries from the previous world out of this one; with no
		// file the new world starts empty.
		ENTRIES.clear();

		Path file = file();
		if (file == null || !Files.exists(file)) {
			return;
		}

		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			// A malformed element, an unknown type name or a missing type, title, detail or time
			// throws out of the loop. Entries read before that point stay in the list and the rest
			// are skipped.
			JsonArray array = JsonParser.parseReader(reader).getAsJsonArray();
			for (JsonElement element : array) {
				JsonObject o = element.getAsJsonObject();
				// hasPosition is taken from whether x is present, because save writes position
				// fields only for positioned entries; count falls back to 1 because save omits it
				// at 1.
				ENTRIES.add(new Entry(
						Type.valueOf(o.get("type").getAsString()),
						o.get("title").getAsString(),
						o.get("detail").getAsString(),
						o.get("time").getAsLong(),
						o.has("dimension") ? o.get("dimension").getAsString() : "",
						o.has("x") ? o.get("x").getAsInt() : 0,
						o.has("y") ? o.get("y").getAsInt() : 0,
						o.has("z") ? o.get("z").getAsInt() : 0,
						o.has("x"),
						o.has("count") ? o.get("count").getAsInt() : 1));
			}
		} catch (IOException | RuntimeException e) {
			Goon.LOGGER.error("Couldn't read the adventure log {}", file, e);
		}
	}

	/** Writes a session summary for worlds you actually played in, then drops the entries. */
	public static void onLeave() {
		if (worldKey == null) {
			return;
		}

		long played = System.currentTimeMillis() - sessionStart;
		// Sessions of a minute or less get no summary line.
		if (played > 60_000L) {
			String detail = SessionStats.mobsKilled() + " kills, "
					+ SessionStats.deaths() + " deaths, "
					+ SessionStats.blocksMined() + " blocks mined, "
					+ SessionStats.formatDistance(SessionStats.distance()) + " travelled";
			// Added without a screenshot, and before worldKey is cleared, so add still accepts it
			// and save writes it to this world's file; if the enabled check fails, no summary is
			// recorded.
			add(new Entry(Type.SESSION, "Played for " + SessionStats.formatDuration(played), detail, System.currentTimeMillis(), "", 0, 0, 0, false, 1), false);
		}

		worldKey = null;
		ENTRIES.clear();
	}

	public static boolean active() {
		return worldKey != null;
	}

	public static String worldName() {
		return worldName;
	}

	public static List<Entry> entries() {
		// The read-only view is backed by the live list, so it reflects later additions and
		// clears.
		return Collections.unmodifiableList(ENTRIES);
	}

	public static void clear() {
		ENTRIES.clear();
		// Saving the empty list overwrites the world's file; with no world joined, file() is null
		// and nothing is written.
		save();
	}

	// Adding entries.
	public static void add(Type type, String title, String detail, String dimension, BlockPos pos) {
		// Entries from the public feeds always carry a position and request a screenshot.
		add(new Entry(type, title, detail, System.currentTimeMillis(), dimension, pos.getX(), pos.getY(), pos.getZ(), true, 1), true);
	}

	private static void add(Entry entry, boolean screenshot) {
		if (worldKey == null || !enabled.getAsBoolean()) {
			return;
		}

		ENTRIES.add(entry);
		// With MAX_ENTRIES at 2000, a 2001st entry pushes out index 0, so the log keeps the newest
		// 2000.
		while (ENTRIES.size() > MAX_ENTRIES) {
			ENTRIES.remove(0);
		}

		// The whole file is rewritten for each accepted entry, and the hook runs only after that
		// write.
		save();
		if (screenshot) {
			screenshotHook.accept(entry.type());
		}
	}

	// Auto feeds.
	public static void onDeath(BlockPos pos, String dimension, String cause) {
		add(Type.DEATH, "Died", cause.isEmpty() ? "Cause unknown" : cause, dimension, pos);
	}

	public static void onBossKilled(String boss, BlockPos pos, String dimension) {
		add(Type.BOSS, "Defeated " + boss, "Boss fight", dimension, pos);
	}

	public static void onTravel(String toDimension, BlockPos pos) {
		add(Type.TRAVEL, "Entered " + WorldHuds.dimensionName(toDimension), "", toDimension, pos);
	}

	public static void onPickup(ItemStack stack, int amount) {
		Minecraft mc = Minecraft.getInstance();
		// The enabled check is repeated here because the merge path below changes the list without
		// going through add.
		if (worldKey == null || !enabled.getAsBoolean() || mc.player == null || mc.level == null || !LootTracker.isValuable(stack)) {
			return;
		}

		String name = stack.getHoverName().getString();
		long now = System.currentTimeMillis();

		// Only the newest entry can be merged into: it must be a DROP with the same item name and
		// a time under a minute old. Each merge stores now as the new time, so a steady stream of
		// pickups keeps extending the window. For example, 3 of an item at t=0 s and 2 more at
		// t=40 s become "Found <name> ×5" timed at 40 s, and another pickup at 90 s still merges.
		if (!ENTRIES.isEmpty()) {
			Entry last = ENTRIES.get(ENTRIES.size() - 1);
			if (last.type() == Type.DROP && last.detail().equals(name) && now - last.time() < MERGE_DROPS_MS) {
				int total = last.count() + amount;
				// The merged entry keeps the first pickup's position and dimension. It skips the
				// trim and the screenshot hook and is saved directly.
				ENTRIES.set(ENTRIES.size() - 1, new Entry(Type.DROP, "Found " + name + " ×" + total, name, now, last.dimension(), last.x(), last.y(), last.z(), true, total));
				save();
				return;
			}
		}

		BlockPos pos = mc.player.blockPosition();
		// The ×amount suffix appears only when more than one item was picked up.
		add(new Entry(Type.DROP, "Found " + name + (amount > 1 ? " ×" + amount : ""), name, now, mc.level.dimension().identifier().toString(), pos.getX(), pos.getY(), pos.getZ(), true, amount), true);
	}

	/** Advancements without display info are skipped. */
	public static void onAdvancement(AdvancementHolder holder) {
		Minecraft mc = Minecraft.getInstance();
		// A player and level are needed because the entry is placed at the player's current block
		// position and dimension.
		if (worldKey == null || mc.player == null || mc.level == null) {
			return;
		}

		DisplayInfo display = holder.value().display().orElse(null);
		if (display == null) {
			return;
		}

		// CHALLENGE and GOAL get their own wording; every other type reads "Advancement made".
		String kind = display.type() == AdvancementType.CHALLENGE ? "Challenge complete"
				: display.type() == AdvancementType.GOAL ? "Goal reached" : "Advancement made";
		add(Type.ADVANCEMENT, display.title().getString(), kind + ": " + display.description().getString(), mc.level.dimension().identifier().toString(), mc.player.blockPosition());
	}

	private static Path file() {
		if (worldKey == null) {
			return null;
		}

		// One file per world key, stored as adventure/<worldKey>.json under the config directory.
		return ConfigManager.dir().resolve("adventure").resolve(worldKey + ".json");
	}

	private static void save() {
		Path file = file();
		if (file == null) {
			return;
		}

		JsonArray array = new JsonArray();
		for (Entry entry : ENTRIES) {
			JsonObject o = new JsonObject();
			// The type is stored by enum name, so onJoin's valueOf rejects any name that no longer
			// matches a constant.
			o.addProperty("type", entry.type().name());
			o.addProperty("title", entry.title());
			o.addProperty("detail", entry.detail());
			o.addProperty("time", entry.time());
			if (entry.hasPosition()) {
				o.addProperty("dimension", entry.dimension());
				o.addProperty("x", entry.x());
				o.addProperty("y", entry.y());
				o.addProperty("z", entry.z());
			}
			if (entry.count() > 1) {
				o.addProperty("count", entry.count());
			}

			array.add(o);
		}

		ConfigManager.writeAtomically(file, ConfigManager.GSON.toJson(array));
	}
}
