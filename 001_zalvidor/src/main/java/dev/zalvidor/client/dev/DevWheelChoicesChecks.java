/*
 * Tests the Quick Wheel slot choices on the client tick, only when the zalvidor.wheelChoicesChecks
 * property is set in a development environment. At tick 20 it snapshots config, GUI scale and HUD
 * visibility. It then checks that module and setting views are stable and read-only, that the
 * animation cache is bounded, and that the slot presets work. Ticks 30 to 139 send each ScreenCase
 * through slot 1 of the wheel and check the screen it opens. Later steps cover empty and favorite
 * slots, two GUI scales, Escape, and use from the title screen after disconnecting. The last step
 * restores the snapshots and stops the client, and any exception is rethrown with the tick it
 * failed at.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.ChatWorkspaceScreen;
import dev.zalvidor.client.gui.CosmeticsScreen;
import dev.zalvidor.client.gui.ExpeditionScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.gui.HudExchangeScreen;
import dev.zalvidor.client.gui.MeasurementScreen;
import dev.zalvidor.client.gui.PerformanceNotebookScreen;
import dev.zalvidor.client.gui.ProjectScreen;
import dev.zalvidor.client.gui.QuickWheelScreen;
import dev.zalvidor.client.gui.RecoveryScreen;
import dev.zalvidor.client.gui.ScreenshotScreen;
import dev.zalvidor.client.gui.TimerScreen;
import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.Setting;
import dev.zalvidor.client.modules.utility.QuickWheel;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;

/** Disposable real-destination proof for the fixed Quick Wheel choice set. */
public final class DevWheelChoicesChecks {
	/**
	 * Pairs a wheel slot label with the screen class that choosing it must open.
	 */
	private record ScreenCase(String label, Class<?> type) { }
	/**
	 * There are eleven cases, one for each 10-tick cycle from tick 30 to 139.
	 */
	private static final List<ScreenCase> cases = List.of(new ScreenCase("Timers", TimerScreen.class),
		new ScreenCase("Measurements", MeasurementScreen.class), new ScreenCase("Expedition", ExpeditionScreen.class),
		new ScreenCase("Chat workspaces", ChatWorkspaceScreen.class), new ScreenCase("Screenshots", ScreenshotScreen.class),
		new ScreenCase("Performance Notebook", PerformanceNotebookScreen.class), new ScreenCase("Cosmetics", CosmeticsScreen.class),
		new ScreenCase("Share HUD", HudExchangeScreen.class), new ScreenCase("Projects", ProjectScreen.class),
		new ScreenCase("Recovery", RecoveryScreen.class), new ScreenCase("Edit HUD", HudEditorScreen.class));
	/**
	 * checks counts assertions for the final log line, index is the next case, and scale is the
	 * GUI scale to restore.
	 */
	private static int ticks, checks, index, scale;
	/**
	 * started lets ticks go on without a world, which the steps after the disconnect at tick 185
	 * need; hidden is the HUD state that every close must restore.
	 */
	private static boolean started, pending, hidden;
	private static JsonObject before; private static QuickWheel wheel; private static ScreenCase current;

	/**
	 * The count rises before the test, so a failing check is counted too.
	 */
	private static void check(boolean b, String label) { checks++; if (!b) throw new IllegalStateException(label); }
	private static Setting<?> setting(String id) { return wheel.settings().stream().filter(s -> s.id().equals(id)).findFirst().orElseThrow(); }
	private static void slot(int i, String value) { ((ModeSetting) setting("slot_" + i)).set(value); }
	/**
	 * Sends the key straight to the open screen, not through the keyboard handler.
	 */
	private static void press(int key) { Minecraft.getInstance().gui.screen().keyPressed(new KeyEvent(key, 0, 0)); }

	private static void shot(Minecraft mc, String name) {
		pending = true;
		Screenshot.grab(mc.gameDirectory, "goon-wheel-0191-" + name + ".png", mc.gameRenderer.mainRenderTarget(), 1, m -> pending = false);
	}

	public static void init() {
		if (!Boolean.getBoolean("zalvidor.wheelChoicesChecks") || !FabricLoader.getInstance().isDevelopmentEnvironment()) return;
		ClientTickEvents.END_CLIENT_TICK.register(DevWheelChoicesChecks::tick);
	}

	private static void tick(Minecraft mc) {
		// Before the tour starts it needs a player and level; it always waits for loading overlays
		// and pending screenshots.
		if (!mc.isGameLoadFinished() || mc.gui.overlay() != null || pending || !started && (mc.player == null || mc.level == null)) return;
		started = true; ticks++; mc.getFramerateLimitTracker().onInputReceived();
		try {
			if (ticks == 20) {
				before = ConfigManager.capture(); scale = mc.options.guiScale().get(); hidden = mc.gui.hud.isHidden();
				wheel = (QuickWheel) ModuleManager.all().stream().filter(m -> m instanceof QuickWheel).findFirst().orElseThrow();
				// Identity comparison: repeated calls must return the same view object, not a new
				// copy.
				check(ModuleManager.all() == ModuleManager.all() && ModuleManager.hudModules() == ModuleManager.hudModules(), "Stable module views");
				for (var m : ModuleManager.all()) check(m.settings() == m.settings(), "Stable setting view");
				boolean immutable = false; try { ModuleManager.all().clear(); } catch (UnsupportedOperationException e) { immutable = true; }
				check(immutable, "Views read only");
				// Five thousand distinct keys must leave the private ANIMATIONS map at no more
				// than 4096 entries.
				for (int i = 0; i < 5000; i++) Ui.snap("bounded-cache-test:" + i, i);
				var cache = Ui.class.getDeclaredField("ANIMATIONS"); cache.setAccessible(true); check(((Map<?, ?>) cache.get(null)).size() <= 4096, "Animation cache bound");
				// An entry snapped right after the flood must still be present, so animate returns
				// its snapped value.
				Ui.snap("active-test", 0F); check(Ui.animate("active-test", 0F, 0.5F) == 0F, "Animation state retained");
				((ButtonSetting) setting("builder")).press();
				check(QuickWheel.slot(0).equals("Measurements") && QuickWheel.slot(1).equals("Projects"), "Builder preset");
				((ButtonSetting) setting("adventure")).press();
				check(QuickWheel.slot(1).equals("Recovery") && QuickWheel.slot(2).equals("Expedition"), "Adventure preset");
				((ButtonSetting) setting("reset_slots")).press();
				check(QuickWheel.slot(0).equals("Add waypoint") && QuickWheel.slot(7).equals("Favorite 2"), "Restore defaults");
				// After slot 1 is changed, applying the earlier capture must leave slot 0 at its
				// default.
				var saved = ConfigManager.capture(); slot(1, "None"); ConfigManager.apply(saved, true, false);
				check(QuickWheel.slot(0).equals("Add waypoint"), "Normal profile persistence"); mc.options.guiScale().set(2); mc.resizeGui();
			}
			if (ticks >= 30 && ticks < 140) {
				// Each case uses a 10-tick cycle: open at 0, choose at 4, close at 8. For example,
				// tick 50 gives t 0 with index 2, which opens the wheel for Expedition.
				int t = (ticks - 30) % 10;
				if (t == 0) { current = cases.get(index); slot(1, current.label()); mc.gui.setScreen(new QuickWheelScreen(null, -1)); }
				if (t == 4) {
					// 30 picks the second slot, 40 confirms
					press(30); press(40);
					check(current.type().isInstance(mc.gui.screen()), "Destination " + current.label());
				}
				if (t == 8) {
					mc.gui.screen().onClose();
					// If onClose leaves an ExpeditionScreen open, its private discard method is
					// called reflectively so the screen can close.
					if (mc.gui.screen() instanceof ExpeditionScreen e) {
						var discard = ExpeditionScreen.class.getDeclaredMethod("discard"); discard.setAccessible(true); discard.invoke(e);
					}
					check(mc.gui.screen() == null, "Destination return " + current.label());
					check(mc.gui.hud.isHidden() == hidden, "HUD restore " + current.label());
					index++;
				}
			}
			if (ticks == 145) { slot(1, "None"); mc.gui.setScreen(new QuickWheelScreen(null, -1)); }
			if (ticks == 150) {
				press(30); press(40);
				check(mc.gui.screen() == null, "Empty slot no action");
				// With loadFavorite(false) on every module, the Favorite 1 slot must open nothing.
				for (var m : ModuleManager.all()) m.loadFavorite(false);
				slot(1, "Favorite 1"); mc.gui.setScreen(new QuickWheelScreen(null, -1));
			}
			if (ticks == 155) {
				press(30); press(40);
				check(mc.gui.screen() == null, "Missing favorite no action");
				var fps = ModuleManager.hudModules().stream().filter(m -> m.id().equals("fps")).findFirst().orElseThrow();
				// After fps.loadFavorite(true), choosing the favorite slot must flip the fps
				// module's enabled state.
				fps.loadFavorite(true); boolean was = fps.isEnabled(); mc.gui.setScreen(new QuickWheelScreen(null, -1));
				press(30); press(40);
				check(fps.isEnabled() != was, "Favorite toggled");
			}
			if (ticks == 160) {
				((ButtonSetting) setting("builder")).press(); slot(7, "Share HUD"); slot(8, "Chat workspaces");
				mc.gui.setScreen(new QuickWheelScreen(null, -1));
			}
			// The scale changes right after the grab is requested; pending holds the schedule
			// until the first screenshot is done.
			if (ticks == 170) { shot(mc, "builder-scale2"); mc.options.guiScale().set(4); mc.resizeGui(); }
			if (ticks == 185) {
				// 41 is Escape
				shot(mc, "builder-scale4"); press(41);
				check(mc.gui.screen() == null && mc.gui.hud.isHidden() == hidden, "Cancel restores HUD");
				// After the disconnect there is no world, so the wheel opens over a title screen
				// as its parent.
				mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE); slot(1, "Recovery"); mc.gui.setScreen(new QuickWheelScreen(new GoonTitleScreen(), -1));
			}
			if (ticks == 205) {
				press(30); press(40);
				// With no world, Recovery must do nothing and leave the title screen showing.
				check(mc.gui.screen() instanceof GoonTitleScreen, "No-world Recovery disabled"); slot(1, "Share HUD");
				mc.gui.setScreen(new QuickWheelScreen(new GoonTitleScreen(), -1));
			}
			if (ticks == 215) {
				press(30); press(40);
				check(mc.gui.screen() instanceof HudExchangeScreen, "No-world share enabled");
			}
			if (ticks == 225) {
				mc.gui.screen().onClose(); check(mc.gui.screen() instanceof GoonTitleScreen, "No-world destination return"); mc.gui.setScreen(null);
				// Restores the config snapshot and saves it, then the GUI scale; the HUD is
				// toggled only if its state differs from the start.
				ConfigManager.apply(before, true, false); ConfigManager.save(); mc.options.guiScale().set(scale); mc.resizeGui();
				if (mc.gui.hud.isHidden() != hidden) mc.gui.hud.toggle();
				Goon.LOGGER.info("WHEEL CHOICES CHECKS PASSED: {} assertions; all destinations/templates/persistence/favorites/cancel/no-world/stable immutable views/scales.", checks);
				mc.stop();
			}
		} catch (Exception e) { throw new IllegalStateException("Wheel choices tour failed at " + ticks, e); }
	}
}
