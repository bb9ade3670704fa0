/*
 * Runs a scripted in-game tour of the client's menus and HUD when a system property turns it on,
 * saving screenshots and failing loudly with IllegalStateException when a check does not hold. A
 * single end-of-tick handler advances a shared tick counter and picks one script: crafting,
 * feature, shadow, layout or brand checks from tick 260, or the default menu tour before that.
 * Settings captured on the first in-world tick are applied back before the client is stopped. The
 * layout script ends by leaving the world, and a separate branch then carries on counting on the
 * title screen.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.config.PerformancePreset;
import dev.zalvidor.client.config.ProfileStore;
import dev.zalvidor.client.gui.ClickGuiScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.gui.PerformanceScreen;
import dev.zalvidor.client.gui.StudioScreen;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.input.ModuleBindings;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.modules.utility.Interface;
import dev.zalvidor.client.util.MemoryStats;

import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;

/**
 * When launched with -Dzalvidor.menuPreview=true, this drives the real GUI flow in-process and captures the
 * framebuffer for real parts of the client.
 */
public final class DevMenuPreview {
	/**
	 * Counts only ticks spent in a world, except in the post-layout title-screen branch, so every
	 * scheduled step is relative to joining.
	 */
	private static int ticks;
	/**
	 * Options dump and interface config taken before the maximum-FPS preset, compared again after
	 * restore to prove nothing leaked.
	 */
	private static String performanceBefore;
	private static JsonObject interfaceBefore;
	private DevMenuPreview() {}

	/**
	 * Config snapshot from the first in-world tick; each exit path applies it back before stopping
	 * the client.
	 */
	private static JsonObject savedSettings;

	/**
	 * Registers the tick handler only when the menuPreview property is "true"; otherwise the class
	 * stays inert.
	 */
	public static void init() {
		if (!Boolean.getBoolean("zalvidor.menuPreview")) return;
		Goon.LOGGER.info("Menu preview mode enabled");
		ClientTickEvents.END_CLIENT_TICK.register(DevMenuPreview::tick);
	}

	/**
	 * Branches are checked in a fixed order and each returns, so only one script runs per tick
	 * once ticks reach 260.
	 */
	private static void tick(Minecraft mc) {
		// After the layout preview has left the world, capture the title screen and finish.
		if (ticks >= 455 && Boolean.getBoolean("zalvidor.layoutPreview") && (mc.player == null || mc.level == null)) {
			// Counting continues outside the world here; the layout script disconnects at step
			// 195, that is tick 455, so this branch runs ticks 456 to 485.
			ticks++;
			if (ticks == 456) mc.gui.setScreen(new GoonTitleScreen());
			if (ticks == 480) shot(mc, "boxed-title");
			if (ticks == 485) {
				if (savedSettings != null) ConfigManager.apply(savedSettings, true, false);
				Goon.LOGGER.info("Automatic HUD layouts: all-HUD scales, minimal and boxed menus passed");
				mc.stop();
			}
			return;
		}
		// Ticks while loading or on menus are not counted, so the schedule starts at world join.
		if (mc.player == null || mc.level == null) return;
		ticks++;
		// The external checks get a zero-based step (tick 260 is step 0) and a callback that
		// applies the saved settings back and stops the client.
		if (ticks >= 260 && Boolean.getBoolean("zalvidor.craftPreview")) {
			DevCraftingChecks.tick(mc, ticks - 260, () -> {
				if (savedSettings != null) ConfigManager.apply(savedSettings, true, false);
				mc.stop();
			});
			return;
		}
		if (ticks >= 260 && Boolean.getBoolean("zalvidor.featurePreview")) {
			DevFeatureChecks.tick(mc, ticks - 260, () -> {
				if (savedSettings != null) ConfigManager.apply(savedSettings, true, false);
				mc.stop();
			});
			return;
		}
		if (ticks >= 260 && Boolean.getBoolean("zalvidor.shadowPreview")) {
			int step = ticks - 260;
			// Step 0 sets a fixed scene (preset, three HUD panels, camera pitch, midday, clear
			// weather) so each screenshot differs only by GUI scale.
			if (step == 0) {
				ProfileStore.load(ProfileStore.presets().stream()
					.filter(p -> p.id().equals("combatant")).findFirst().orElseThrow());
				for (HudModule hud : ModuleManager.hudModules()) {
					hud.loadEnabled(Set.of("fps", "memory", "clock").contains(hud.id()));
				}
				mc.gui.setScreen(null);
				mc.player.setXRot(-60);
				run(mc, "time set 6000");
				run(mc, "weather clear");
				mc.options.guiScale().set(2);
				// resizeGui makes the new guiScale take effect on the window before the shot 25
				// ticks later.
				mc.resizeGui();
			}
			if (step == 25) shot(mc, "shadow-sky-scale2");
			if (step == 30) {
				mc.options.guiScale().set(3);
				mc.resizeGui();
			}
			if (step == 55) shot(mc, "shadow-sky-scale3");
			if (step == 60) {
				mc.options.guiScale().set(4);
				mc.resizeGui();
			}
			if (step == 85) shot(mc, "shadow-sky-scale4");
			// Scales the fps and memory panels and switches the memory metric through the
			// setting's JSON path to cover custom HUD scaling.
			if (step == 90) {
				for (HudModule hud : ModuleManager.hudModules()) {
					if (hud.id().equals("fps") || hud.id().equals("memory")) hud.scale.set(1.5);
				}
				ModuleManager.all().stream()
					.filter(m -> m.id().equals("memory")).findFirst().orElseThrow()
					.settings().stream().filter(setting -> setting.id().equals("metric"))
					.findFirst().orElseThrow()
					.fromJson(new com.google.gson.JsonPrimitive("Java heap"));
			}
			if (step == 115) shot(mc, "shadow-sky-custom-scale");
			if (step == 116) {
				// A leftover backup would make restore ambiguous, so the check refuses to start if
				// one already exists.
				if (PerformancePreset.canRestore()) throw new IllegalStateException("Existing dev performance backup");
				performanceBefore = mc.options.dumpOptionsForReport();
				interfaceBefore = ConfigManager.capture();
				PerformanceScreen screen = new PerformanceScreen(null);
				mc.gui.setScreen(screen);
				screen.applyMaximumFps();
				// The preset must have turned vsync off, set the frame limit to 260, capped render
				// distance at 8 and set blur to 0.
				if (mc.options.enableVsync().get()
					|| mc.options.framerateLimit().get() != 260
					|| mc.options.renderDistance().get() > 8
					|| Interface.blur() != 0) {
					throw new IllegalStateException("Maximum FPS preset not applied");
				}
			}
			if (step == 118) shot(mc, "maximum-fps-preset");
			if (step == 120) {
				// After restore, options and interface config must match the snapshots exactly and
				// no backup may remain.
				PerformancePreset.restore(mc);
				if (!performanceBefore.equals(mc.options.dumpOptionsForReport())
					|| !interfaceBefore.equals(ConfigManager.capture()) || PerformancePreset.canRestore()) {
					throw new IllegalStateException("Maximum FPS preset restore mismatch");
				}
				MemoryStats.Sample memory = MemoryStats.sample();
				// Process memory must be positive and the heap limit at least the used heap.
				if (memory.processBytes() <= 0 || memory.heapLimit() < memory.heapUsed()) {
					throw new IllegalStateException("Game memory metrics invalid");
				}
				Goon.LOGGER.info("Maximum FPS apply/restore and live process/heap RAM checks passed: {}", memory);
				// Fewer than 100 recorded shadow checks means the scaled screenshots did not
				// exercise the shadow path.
				if (Shapes.shadowCheckCount() < 100) throw new IllegalStateException("Shadow regression checks did not run");
				Goon.LOGGER.info(
					"Shadow submission checks passed: {} samples at GUI scales 2/3/4 and custom HUD scaling",
					Shapes.shadowCheckCount());
				if (savedSettings != null) ConfigManager.apply(savedSettings, true, false);
				mc.stop();
			}
			return;
		}
		if (ticks >= 260 && Boolean.getBoolean("zalvidor.layoutPreview")) {
			// Screenshots at steps 30, 75 and 120 name whichever scale is current: the starting
			// scale, then 2 (set at step 35), then 3 (set at step 80).
			int step = ticks - 260;
			if (step == 0) {
				ProfileStore.load(ProfileStore.presets().stream()
					.filter(p -> p.id().equals("all_hud")).findFirst().orElseThrow());
				mc.gui.setScreen(new HudEditorScreen(null));
			}
			if (step == 30 || step == 75 || step == 120) {
				verifyLayout(mc);
				shot(mc, "all-hud-scale-" + mc.options.guiScale().get());
			}
			if (step == 35 || step == 80) {
				mc.options.guiScale().set(step == 35 ? 2 : 3);
				mc.resizeGui();
			}
			// Closing the editor lets step 145 check panels by real visibility instead of counting
			// every enabled one.
			if (step == 125) mc.gui.setScreen(null);
			if (step == 145) {
				verifyLayout(mc);
				shot(mc, "all-hud-live");
			}
			if (step == 150) {
				ProfileStore.load(ProfileStore.presets().stream()
					.filter(p -> p.id().equals("minimal")).findFirst().orElseThrow());
				mc.gui.setScreen(new HudEditorScreen(null));
			}
			if (step == 170) {
				verifyLayout(mc);
				shot(mc, "minimal-editor");
			}
			if (step == 175) mc.gui.setScreen(new PauseScreen(true));
			if (step == 192) shot(mc, "boxed-pause");
			// Leaving the world here at tick 455 hands control to the title-screen branch at the
			// top.
			if (step == 195) mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
			return;
		}

		if (ticks >= 260 && Boolean.getBoolean("zalvidor.brandPreview")) {
			// Each theme gets a 32-tick cycle; tick 325 gives cycle 65 / 32 = 2 and step 65 % 32 =
			// 1, the third theme's second tick.
			int cycle = (ticks - 260) / 32;
			int step = (ticks - 260) % 32;
			java.util.List<dev.zalvidor.client.gui.Themes.Theme> themes = dev.zalvidor.client.gui.Themes.ALL;
			// Past the last theme, settings are applied back and saved to disk before stopping.
			if (cycle >= themes.size()) {
				if (savedSettings != null) {
					ConfigManager.apply(savedSettings, true, false);
					ConfigManager.save();
				}
				Goon.LOGGER.info("Brand preview: all {} themes captured", themes.size());
				mc.stop();
				return;
			}
			String theme = themes.get(cycle).name();
			// Each cycle applies the theme, then alternates opening a screen and capturing it a
			// few ticks later.
			if (step == 0) {
				ModuleManager.all().stream().filter(m -> m.id().equals("interface")).findFirst().ifPresent(m -> {
					m.loadEnabled(true);
					m.settings().stream().filter(setting -> setting.id().equals("theme")).findFirst().ifPresent(setting -> ((dev.zalvidor.client.module.setting.ModeSetting) setting).set(theme));
				});
				mc.gui.setScreen(new ClickGuiScreen(null));
			} else if (step == 6) {
				shot(mc, "brand-" + theme.toLowerCase(java.util.Locale.ROOT) + "-menu");
			} else if (step == 8) {
				mc.gui.setScreen(new StudioScreen(null, StudioScreen.Page.HUD));
			} else if (step == 14) {
				shot(mc, "brand-" + theme.toLowerCase(java.util.Locale.ROOT) + "-settings");
			} else if (step == 16) {
				mc.gui.setScreen(new StudioScreen(null, StudioScreen.Page.THEMES));
			} else if (step == 22) {
				shot(mc, "brand-" + theme.toLowerCase(java.util.Locale.ROOT) + "-themes");
			} else if (step == 24) {
				mc.gui.setScreen(null);
			} else if (step == 28) {
				shot(mc, "brand-" + theme.toLowerCase(java.util.Locale.ROOT) + "-hud");
			}
			return;
		}

		// Captured once, on the first in-world tick, before any step below changes settings.
		if (ticks == 1) savedSettings = ConfigManager.capture();
		switch (ticks) {
			// Arrow-form cases do not fall through; the theme comes from zalvidor.devAccent,
			// defaulting to "Noir".
			case 30 -> ModuleManager.all().stream().filter(m -> m.id().equals("interface")).findFirst()
				.ifPresent(m -> {
					m.loadEnabled(true);
					m.settings().stream().filter(setting -> setting.id().equals("theme")).findFirst()
						.ifPresent(setting -> ((dev.zalvidor.client.module.setting.ModeSetting) setting)
							.set(System.getProperty("zalvidor.devAccent", "Noir")));
				});
			case 40 -> {
				mc.player.setYRot(200);
				mc.player.setXRot(-12);
				mc.gui.setScreen(new ClickGuiScreen(null));
			}
			case 70 -> shot(mc, "modules");
			case 72 -> mc.gui.setScreen(new StudioScreen(null, StudioScreen.Page.THEMES));
			case 95 -> shot(mc, "themes");
			case 97 -> mc.gui.setScreen(new StudioScreen(null, StudioScreen.Page.HUD));
			case 120 -> shot(mc, "hud");
			case 122 -> mc.gui.setScreen(new StudioScreen(null, StudioScreen.Page.INTERFACE));
			case 145 -> shot(mc, "interface");
			case 147 -> mc.gui.setScreen(new StudioScreen(null, StudioScreen.Page.MAIN));
			case 160 -> shot(mc, "main");
			case 162 -> mc.gui.setScreen(new StudioScreen(null, StudioScreen.Page.CONFIGS));
			case 170 -> shot(mc, "configs");
			case 172 -> {
				ClickGuiScreen menu = new ClickGuiScreen(null);
				// Falls back to the first module when none has the crosshair id.
				menu.openSettingsFor(ModuleManager.all().stream()
					.filter(m -> m.id().equals("crosshair")).findFirst()
					.orElse(ModuleManager.all().getFirst()));
				mc.gui.setScreen(menu);
			}
			case 200 -> shot(mc, "module-settings");
			case 202 -> {
				mc.gui.setScreen(null);
				// Sets up the in-game shot: HUD preset, a fixed set of panels, effects, a husk
				// three blocks ahead, evening time, creative mode, a zoom bind and an ender pearl
				// cooldown.
				ProfileStore.load(ProfileStore.presets().stream()
					.filter(p -> p.id().equals("combatant")).findFirst().orElseThrow());
				for (dev.zalvidor.client.hud.HudModule module : ModuleManager.hudModules()) {
					boolean on = Set.of("fps", "memory", "speed", "coordinates", "clock", "potions",
						"active_modules", "cooldowns", "inventory_hud", "target", "notifications",
						"armor", "minimap").contains(module.id());
					// putIfAbsent keeps only the first state seen per module.
					restore.putIfAbsent(module, module.isEnabled());
					module.loadEnabled(on);
				}
				run(mc, "effect give @s speed 90 1 true");
				run(mc, "effect give @s regeneration 40 0 true");
				run(mc, "summon husk ^ ^ ^3 {NoAI:1b,PersistenceRequired:1b}");
				run(mc, "time set 12500");
				run(mc, "gamemode creative");
				// Bind zoom to the first key from the list that is accepted.
				ModuleManager.all().stream().filter(m -> m.id().equals("zoom"))
					.findFirst().ifPresent(m -> {
						m.loadEnabled(true);
						// Keys are tried in this order until ModuleBindings.assign reports ok;
						// every attempt's message is logged.
						for (int key : new int[] {65, 66, 28, 18, 14, 12, 19}) {
							ModuleBindings.Result result = ModuleBindings.assign(mc, m, key);
							Goon.LOGGER.info("Menu preview bind: {}", result.message());
							if (result.ok()) break;
						}
					});
				mc.player.getCooldowns().addCooldown(
					new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ENDER_PEARL), 600);
			}
			case 208 -> {
				mc.player.setXRot(8);
				mc.gui.hud.getChat().clearMessages(false);
			}
			case 215 -> {
				ModuleManager.all().stream().filter(m -> m.id().equals("fullbright")).findFirst()
					.ifPresent(m -> {
						// Toggling twice leaves fullbright as it started while running the toggle
						// path both ways.
						ModuleBindings.toggle(m);
						ModuleBindings.toggle(m);
					});
			}
			case 225 -> shot(mc, "ingame");
			case 226 -> mc.gui.setScreen(new net.minecraft.client.gui.screens.ChatScreen("", false));
			case 232 -> shot(mc, "chat");
			case 233 -> {
				HudEditorScreen editor = new HudEditorScreen(null);
				editor.inspect(ModuleManager.hudModules().stream()
					.filter(m -> m.id().equals("potions"))
					.findFirst().orElseThrow());
				mc.gui.setScreen(editor);
			}
			case 245 -> shot(mc, "editor");
			case 246 -> {
				// Drag the FPS panel to a known point and record where it should land.
				HudEditorScreen editor = (HudEditorScreen) mc.gui.screen();
				dragged = ModuleManager.hudModules().stream().filter(m -> m.id().equals("fps"))
					.findFirst().orElseThrow();
				MouseButtonInfo info = new MouseButtonInfo(1, 256);
				double sx = dragged.screenX() + 4;
				double sy = dragged.screenY() + 4;
				editor.mouseClicked(new MouseButtonEvent(sx, sy, info), false);
				double dx = mc.getWindow().getGuiScaledWidth() / 2.0 - 20.0;
				double dy = mc.getWindow().getGuiScaledHeight() / 2.0 + 6.0;
				MouseButtonEvent drop = new MouseButtonEvent(dx, dy, info);
				editor.mouseDragged(drop, 0, 0);
				editor.mouseReleased(drop);
				// The panel was grabbed 4px inside its corner.
				expectX = (int) Math.round(dx - 4.0);
				expectY = (int) Math.round(dy - 4.0);
			}
			case 250 -> {
				// Logs OFF rather than throwing when the panel missed the expected point.
				boolean exact = dragged != null && dragged.screenX() == expectX && dragged.screenY() == expectY;
				Goon.LOGGER.info("Editor drag exactness: {} (wanted {},{} got {},{})",
					exact ? "OK" : "OFF", expectX, expectY,
					dragged == null ? -1 : dragged.screenX(),
					dragged == null ? -1 : dragged.screenY());
				shot(mc, "editor-drag");
			}
			case 251 -> {
				mc.gui.setScreen(null);
				run(mc, "gamemode survival");
				// Settings are applied back and saved here even when a later script runs.
				if (savedSettings != null) {
					ConfigManager.apply(savedSettings, true, false);
					ConfigManager.save();
				}
				run(mc, "kill @e[type=husk]");
			}
			// Without any later script the tour ends; otherwise the combatant preset is loaded so
			// those scripts start from it at tick 260.
			case 259 -> {
				if (!Boolean.getBoolean("zalvidor.brandPreview")
					&& !Boolean.getBoolean("zalvidor.layoutPreview")
					&& !Boolean.getBoolean("zalvidor.shadowPreview")
					&& !Boolean.getBoolean("zalvidor.featurePreview")
					&& !Boolean.getBoolean("zalvidor.craftPreview")) mc.stop();
				else ProfileStore.load(ProfileStore.presets().stream()
					.filter(p -> p.id().equals("combatant")).findFirst().orElseThrow());
			}
		}
	}

	/** Every visible HUD panel must fit on screen and not overlap another. */
	static void verifyLayout(Minecraft mc) {
		// In the editor every enabled panel counts even if hidden in play; panels 2px or smaller
		// in either dimension are ignored.
		boolean editing = mc.gui.screen() instanceof HudEditorScreen;
		java.util.List<dev.zalvidor.client.hud.HudModule> modules = ModuleManager.hudModules().stream()
			.filter(m -> m.isEnabled() && (editing || m.isVisible(mc))
				&& m.screenWidth() > 2 && m.screenHeight() > 2)
			.toList();
		for (int i = 0; i < modules.size(); i++) {
			var a = modules.get(i);
			var ar = new dev.zalvidor.client.hud.HudLayout.Rect(a.screenX(), a.screenY(), a.screenWidth(), a.screenHeight());
			// A panel fails if any edge lies outside the GUI-scaled window.
			if (ar.x() < 0 || ar.y() < 0
				|| ar.x() + ar.width() > mc.getWindow().getGuiScaledWidth()
				|| ar.y() + ar.height() > mc.getWindow().getGuiScaledHeight()) {
				throw new IllegalStateException("Offscreen HUD: " + a.id());
			}
			// Each pair is compared once by starting j after i; the first overlap found throws
			// with both rectangles.
			for (int j = i + 1; j < modules.size(); j++) {
				var b = modules.get(j);
				var br = new dev.zalvidor.client.hud.HudLayout.Rect(b.screenX(), b.screenY(), b.screenWidth(), b.screenHeight());
				if (ar.overlaps(br)) {
					throw new IllegalStateException("HUD overlap: " + a.id() + " " + ar + " and " + b.id() + " " + br);
				}
			}
		}
		Goon.LOGGER.info("HUD fit passed: {} visible panels, GUI scale {}", modules.size(), mc.options.guiScale().get());
	}

	private static dev.zalvidor.client.hud.HudModule dragged;
	private static int expectX;
	private static int expectY;

	private static final java.util.Map<dev.zalvidor.client.module.Module, Boolean> restore = new java.util.HashMap<>();

	private static void run(Minecraft mc, String command) {
		// Without an integrated server, as in multiplayer, the command is dropped silently.
		IntegratedServer server = mc.getSingleplayerServer();
		if (server != null) {
			// Queued onto the server thread with output suppressed, and run as and at the nearest
			// player so relative coordinates and @s refer to them.
			server.execute(() -> server.getCommands().performPrefixedCommand(
				server.createCommandSourceStack().withSuppressedOutput(),
				"execute as @p at @p run " + command));
		}
	}

	private static void shot(Minecraft mc, String name) {
		Goon.LOGGER.info("Menu preview: {}", name);
		// Captures the main render target at scale 1 into the game directory under a "goon-menu-"
		// prefix; the completion message is discarded.
		net.minecraft.client.Screenshot.grab(mc.gameDirectory, "goon-menu-" + name + ".png",
			mc.gameRenderer.mainRenderTarget(), 1, message -> {});
	}
}
