/*
 * Lowers a fixed list of vanilla video options and two settings of the "interface" module, keeping
 * one JSON backup of their prior values so restore can put them back. apply writes that backup
 * only when none exists, then sets the targets and saves both option stores, so repeated applies
 * keep the oldest saved values. restore parses every backup entry into a deferred action first,
 * runs them all with the restoring flag raised, saves, and deletes the backup only after that
 * succeeds. Both entry points log any exception and return a message string instead of throwing.
 */
package dev.zalvidor.client.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.zalvidor.Goon;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.Setting;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.GraphicsPreset;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.server.level.ParticleStatus;

public final class PerformancePreset {
	/**
	 * True only while restore's actions run; it is cleared in a finally block, and other code
	 * reads it through restoring().
	 */
	private static boolean restoring;
	public static boolean restoring() { return restoring; }
	private PerformancePreset() {}
	private static Path backup() { return ConfigManager.dir().resolve("performance-backup.json"); }
	/**
	 * The backup file's presence is the sole marker of a pending restore.
	 */
	public static boolean canRestore() { return Files.isRegularFile(backup()); }

	/**
	 * id is the backup key; restore parses the saved JSON right away and only defers the set, so a
	 * bad entry fails before any option changes.
	 */
	private record Change<T>(String id, OptionInstance<T> option, T value) {
		JsonElement current() { return option.codec().encodeStart(JsonOps.INSTANCE, option.get()).getOrThrow(); }
		Runnable restore(JsonElement json) { T saved = option.codec().parse(JsonOps.INSTANCE, json).getOrThrow(); return () -> option.set(saved); }
		void apply() { option.set(value); }
	}

	private static List<Change<?>> changes(Minecraft mc) { return changes(mc, false); }

	/**
	 * Min caps never raise a value: render distance 12 becomes 8, while 6 stays 6. With maximumFps
	 * the frame limit becomes 260 and V-Sync is turned off; otherwise the limit is capped at 90
	 * and V-Sync keeps its value.
	 */
	private static List<Change<?>> changes(Minecraft mc, boolean maximumFps) {
		Options o = mc.options;
		return List.of(
			new Change<>("render", o.renderDistance(), Math.min(8, o.renderDistance().get())),
			new Change<>("simulation", o.simulationDistance(), Math.min(5, o.simulationDistance().get())),
			new Change<>("entities", o.entityDistanceScaling(), Math.min(0.75, o.entityDistanceScaling().get())),
			new Change<>("fps", o.framerateLimit(), maximumFps ? 260 : Math.min(90, o.framerateLimit().get())),
			new Change<>("vsync", o.enableVsync(), maximumFps ? false : o.enableVsync().get()),
			new Change<>("clouds", o.cloudStatus(), CloudStatus.OFF),
			new Change<>("particles", o.particles(), o.particles().get() == ParticleStatus.MINIMAL ? ParticleStatus.MINIMAL : ParticleStatus.DECREASED),
			new Change<>("shadows", o.entityShadows(), false),
			new Change<>("ao", o.ambientOcclusion(), false),
			new Change<>("leaves", o.cutoutLeaves(), true),
			new Change<>("biome", o.biomeBlendRadius(), 0),
			new Change<>("blur", o.menuBackgroundBlurriness(), 0),
			new Change<>("graphics_preset", o.graphicsPreset(), GraphicsPreset.CUSTOM));
	}

	/**
	 * Throws if no module has the id "interface"; only menu_blur and menu_background are kept.
	 */
	private static List<Setting<?>> interfaceSettings() {
		return ModuleManager.all().stream().filter(m -> m.id().equals("interface")).findFirst().orElseThrow().settings().stream()
			.filter(s -> s.id().equals("menu_blur") || s.id().equals("menu_background")).toList();
	}

	public static String apply(Minecraft mc) { return apply(mc, false); }

	/** With maximumFps the frame rate is raised to the unlimited value and V-Sync is turned off. */
	public static String apply(Minecraft mc, boolean maximumFps) {
		try {
			List<Change<?>> changes = changes(mc, maximumFps);
			if (!canRestore()) {
				JsonObject root = new JsonObject();
				for (Change<?> change : changes) root.add(change.id(), change.current());
				for (Setting<?> setting : interfaceSettings()) root.add(setting.id(), setting.toJson());
				Files.createDirectories(backup().getParent());
				// Writing a temporary sibling and then atomically moving it means the backup
				// appears whole or not at all.
				Path temp = backup().resolveSibling("performance-backup.json.tmp");
				Files.writeString(temp, ConfigManager.GSON.toJson(root));
				Files.move(temp, backup(), StandardCopyOption.ATOMIC_MOVE);
			}
			changes.forEach(Change::apply);
			// menu_blur is set to 0 and menu_background to "Solid".
			for (Setting<?> setting : interfaceSettings()) setting.fromJson(JsonParser.parseString(setting.id().equals("menu_blur") ? "0" : "\"Solid\""));
			mc.options.save(); ConfigManager.save();
			return "Applied. Your previous settings are saved for Restore.";
		} catch (Exception e) { Goon.LOGGER.error("Couldn't apply performance preset", e); return "Couldn't apply the preset. See logs/latest.log."; }
	}

	public static String restore(Minecraft mc) {
		if (!canRestore()) return "No saved settings to restore yet.";
		try {
			JsonObject root = JsonParser.parseString(Files.readString(backup())).getAsJsonObject();
			List<Runnable> actions = new ArrayList<>();
			// Only the ids and options matter here, so the targets computed by changes(mc) are
			// ignored.
			for (Change<?> change : changes(mc)) {
				// A backup with no vsync entry skips that option; every other entry is handed to
				// the option's codec.
				if (!root.has(change.id()) && change.id().equals("vsync")) continue;
				actions.add(change.restore(root.get(change.id())));
			}
			for (Setting<?> setting : interfaceSettings()) {
				JsonElement value = root.get(setting.id());
				// A missing or non-primitive interface entry throws before any action has run, and
				// the backup is kept.
				if (value != null && value.isJsonPrimitive()) actions.add(() -> setting.fromJson(value)); else throw new IllegalStateException("Missing " + setting.id());
			}
			restoring = true; try { actions.forEach(Runnable::run); } finally { restoring = false; }
			// The backup is deleted last, so it survives a failure while saving.
			mc.options.save(); ConfigManager.save(); Files.delete(backup());
			return "Restored your previous video and interface settings.";
		} catch (Exception e) { Goon.LOGGER.error("Couldn't restore performance preset", e); return "Couldn't restore settings. The backup has been kept."; }
	}
}
