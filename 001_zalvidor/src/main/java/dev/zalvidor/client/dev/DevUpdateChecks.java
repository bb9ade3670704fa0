/*
 * Runs a scripted client-side check tour, driven by a tick counter, when the zalvidor.updateChecks
 * system property is set. The run is refused unless the game directory is named run-update-checks.
 * Each numbered tick sets up state, sends key events or takes a screenshot, and any failed
 * assertion throws from the tick callback. While a screenshot is pending the counter stops, so
 * later steps wait for each capture to finish. The shared static fields are the counter, the free
 * test key chosen in setup, and the ClickGuiScreen that the reflective helpers read and write.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;

import dev.zalvidor.Goon;
import dev.zalvidor.client.gui.ClickGuiScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.input.ModuleBindings;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.BooleanSetting;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

/** Opt-in real-input tour that runs only in a disposable update-checks instance. */
public final class DevUpdateChecks {
	/**
	 * ticks counts only the ticks that passed the guards; key stays 0 until setup finds a key with
	 * no conflict for fullbright.
	 */
	private static int ticks, key;

	/**
	 * Set by capture and cleared by the screenshot callback; volatile so the tick handler sees the
	 * callback's write.
	 */
	private static volatile boolean pending;
	/**
	 * The ClickGuiScreen that get and field reflect on; open and tick 160 replace it.
	 */
	private static ClickGuiScreen screen;

	private DevUpdateChecks() { }

	public static void init() {
		if (!Boolean.getBoolean("zalvidor.updateChecks")) return;
		ClientTickEvents.END_CLIENT_TICK.register(mc -> {
			// This check runs before the player check, so a wrong directory fails on the first
			// tick, even before a world loads.
			if (!mc.gameDirectory.getName().equals("run-update-checks")) throw new IllegalStateException("Disposable world required");
			if (mc.player == null || mc.level == null || pending) return;
			// Reports input on every tick so the framerate limiter does not treat the unattended
			// client as idle.
			mc.getFramerateLimitTracker().onInputReceived();
			// The gaps between steps give screens time to render before the next step or capture.
			switch (++ticks) {
				case 40 -> setup(mc);
				case 65 -> { gameplay(mc); open(mc, "fullbright"); }
				case 85 -> capture(mc, "shortcut");
				case 90 -> {
					// 26 is taken by a movement binding
					field("bindingFor", module("fullbright")); screen.keyPressed(new KeyEvent(26, 0, 0));
					// A conflicting key must keep the old binding and leave capture active, with
					// bindingFor still set.
					require(ModuleBindings.key(module("fullbright")) == key, "Conflict changed shortcut"); require(get("bindingFor") != null, "Conflict stopped capture");
				}
				case 95 -> capture(mc, "shortcut-conflict");
				case 100 -> {
					// 41 is Escape, 76 is Delete
					screen.keyPressed(new KeyEvent(41, 0, 0));
					// Escape during capture must clear bindingFor and leave the settings screen
					// open.
					require(mc.gui.screen() == screen && get("bindingFor") == null, "Esc closed settings instead of cancelling capture");
					field("bindingFor", module("fullbright")); screen.keyPressed(new KeyEvent(76, 0, 0));
					// Delete must unbind (key below 0); capture is then armed again and the free
					// key is assigned through the UI.
					require(ModuleBindings.key(module("fullbright")) < 0, "Delete did not clear"); field("bindingFor", module("fullbright")); screen.keyPressed(new KeyEvent(key, 0, 0));
					require(ModuleBindings.key(module("fullbright")) == key, "UI assignment failed");
					Goon.LOGGER.info("UPDATE CHECKS: shortcut capture/conflict/cancel/delete passed"); mc.gui.setScreen(new HudEditorScreen(null));
				}
				case 125 -> capture(mc, "hud-editor");
				// resizeGui makes the new scale take effect before the settings screen is
				// reopened.
				case 130 -> { mc.options.guiScale().set(3); mc.resizeGui(); open(mc, "fullbright"); }
				case 155 -> capture(mc, "shortcut-scale3");
				// ClickGuiChecks.all runs before the screen is shown; bottom and verify follow at
				// 185 and 200 on the same instance.
				case 160 -> { screen = new ClickGuiScreen(null); ClickGuiChecks.all(screen); mc.gui.setScreen(screen); }
				case 185 -> ClickGuiChecks.bottom(screen);
				case 200 -> { ClickGuiChecks.verify(screen); capture(mc, "scroll-scale3"); }
				case 205 -> { mc.options.guiScale().set(2); mc.resizeGui(); mc.gui.setScreen(null); }
				case 225 -> { dev.zalvidor.client.modules.hud.FeedbackHud.post("demo", "Fullbright", "Enabled", true); capture(mc, "live-huds"); }
				case 230 -> mc.gui.setScreen(new InventoryScreen(mc.player));
				case 250 -> capture(mc, "inventory-native");
				case 255 -> {
					mc.gui.setScreen(null); dev.zalvidor.client.modules.hud.FeedbackHud.clear();
					for (int i = 0; i < 5; i++) dev.zalvidor.client.modules.hud.FeedbackHud.post("n" + i, "Bounded queue", "Example " + i, true);
					// Five distinct notifications are posted, and only three may remain queued.
					require(dev.zalvidor.client.modules.hud.FeedbackHud.count() == 3, "Unbounded notification queue");
					// The long Speed effect from gameplay is still active, so a potions tick must
					// post nothing.
					dev.zalvidor.client.modules.hud.FeedbackHud.clear(); module("potions").onTick(mc);
					require(dev.zalvidor.client.modules.hud.FeedbackHud.count() == 0, "Potion re-alerted during same effect");
					mc.player.removeEffect(MobEffects.SPEED); module("potions").onTick(mc);
					// The effect is removed and ticked once, then a new 150-tick one is added, so
					// exactly one fresh expiry alert is expected.
					mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 150, 0)); module("potions").onTick(mc);
					require(dev.zalvidor.client.modules.hud.FeedbackHud.count() == 1, "New effect was not re-armed");
					Goon.LOGGER.info("UPDATE CHECKS: notification dedupe/bounds and potion re-arm passed");
				}
				case 275 -> { Goon.LOGGER.info("UPDATE CHECKS COMPLETE: all assertions passed"); mc.stop(); }
			}
		});
	}

	/**
	 * orElseThrow fails the tour if no module has this id.
	 */
	private static dev.zalvidor.client.module.Module module(String id) { return ModuleManager.all().stream().filter(m -> m.id().equals(id)).findFirst().orElseThrow(); }

	private static void require(boolean ok, String message) { if (!ok) throw new IllegalStateException(message); }

	/**
	 * Sends the chosen key through the keyboard handler with the real window handle, so the module
	 * binding code sees it like real input.
	 */
	private static void key(Minecraft mc, int action, int modifiers) {
		mc.keyboardHandler.keyPress(mc.getWindow().handle(), action, new KeyEvent(key, 0, modifiers));
	}

	private static void setup(Minecraft mc) {
		// Turning off pauseOnLostFocus keeps the unattended client from pausing when the window
		// loses focus.
		mc.options.guiScale().set(2); mc.options.pauseOnLostFocus = false; mc.resizeGui(); mc.gui.setScreen(null);
		var active = Set.of("interface", "minimap", "coordinates", "tool_info", "inventory_hud", "potions", "notifications", "active_modules");
		// Only the listed modules stay enabled; every other module is turned off.
		for (var m : ModuleManager.all()) m.setEnabled(active.contains(m.id()));
		for (var h : ModuleManager.hudModules()) { h.resetPosition(); h.scale.set(1D); }
		// Restoring an empty object starts binding checks from no assignments.
		ModuleBindings.restore(new JsonObject());
		// Takes the first key code from 4 to 120 that has no conflict for fullbright.
		for (int candidate = 4; candidate <= 120; candidate++) {
			if (ModuleBindings.conflict(mc, module("fullbright"), candidate).isEmpty()) { key = candidate; break; }
		}
		require(key != 0, "No free test key");
		require(!ModuleBindings.assign(mc, module("fullbright"), 26).ok(), "Movement conflict allowed");
		require(ModuleBindings.assign(mc, module("fullbright"), key).ok(), "Free key rejected");
		require(!ModuleBindings.assign(mc, module("spawn_overlay"), key).ok(), "Duplicate key allowed");
		// Bindings are wiped between capture and load, so equality shows load really restored
		// them.
		var saved = ModuleBindings.capture(); ModuleBindings.restore(new JsonObject()); ModuleBindings.load();
		require(ModuleBindings.capture().equals(saved), "Persistence failed");
		mc.player.getInventory().clearContent();
		var items = List.of(Items.OAK_PLANKS, Items.GLASS, Items.DIAMOND, Items.CARROT, Items.REDSTONE, Items.TORCH, Items.IRON_INGOT, Items.GOLD_INGOT, Items.COBBLESTONE);
		// Slots 9 to 17 get one item type each, with counts 1 to 9; for example, oak planks go in
		// slot 9 with count 1 and cobblestone in slot 17 with count 9.
		for (int i = 0; i < items.size(); i++) mc.player.getInventory().setItem(9 + i, new ItemStack(items.get(i), i + 1));
		for (int i = 0; i < items.size(); i++) require(mc.player.getInventory().getItem(9 + i).is(items.get(i)), "Local inventory item mismatch");
		Goon.LOGGER.info("UPDATE CHECKS: nine distinct local inventory stacks installed; movement/duplicate bindings and persistence passed");
		mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE)); mc.player.getMainHandItem().setDamageValue(420);
		var table = mc.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT); mc.player.getMainHandItem().enchant(table.getOrThrow(Enchantments.EFFICIENCY), 5);
		// A 100000-tick Speed effect stays far from expiry, so it does not trigger alerts.
		mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 100000, 1));
		for (var s : module("potions").settings()) if (s.id().equals("expiry_alerts")) ((BooleanSetting) s).set(true);
	}

	private static void gameplay(Minecraft mc) {
		var fullbright = module("fullbright"); fullbright.setEnabled(false);
		dev.zalvidor.client.modules.hud.FeedbackHud.clear();
		// actions: 1 press, -1 repeat, 0 release; modifiers: 192 control keys, 8192 caps lock
		key(mc, 1, 0); require(fullbright.isEnabled(), "Raw key did not toggle");
		// Repeat and release events must not flip the module.
		key(mc, -1, 0); key(mc, 0, 0); require(fullbright.isEnabled(), "Repeat/release toggled module");
		key(mc, 1, 192); require(fullbright.isEnabled(), "Modifier toggled module");
		// With only Caps Lock set the press still counts, so fullbright turns off.
		key(mc, 1, 8192); require(!fullbright.isEnabled(), "CapsLock blocked shortcut");
		// While a ClickGuiScreen is open the key must not toggle, so fullbright stays off.
		mc.gui.setScreen(new ClickGuiScreen(null)); key(mc, 1, 0); require(!fullbright.isEnabled(), "Menu key toggled module"); mc.gui.setScreen(null);
		// A window handle one off the real one must be ignored.
		ModuleBindings.press(mc, mc.getWindow().handle() + 1L, 1, new KeyEvent(key, 0, 0)); require(!fullbright.isEnabled(), "Wrong window accepted");
		key(mc, 1, 0); require(fullbright.isEnabled(), "Second key press failed");
		dev.zalvidor.client.modules.hud.FeedbackHud.clear(); mc.player.removeEffect(MobEffects.SPEED); mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 150, 1));
		// A 150-tick effect should warn once, and a second tick on the same effect must not warn
		// again.
		module("potions").onTick(mc); require(dev.zalvidor.client.modules.hud.FeedbackHud.count() == 1, "Missing potion warning"); module("potions").onTick(mc);
		require(dev.zalvidor.client.modules.hud.FeedbackHud.count() == 1, "Repeated potion warning");
		// Swapping back to the long effect and ticking once keeps this short effect from alerting
		// in later steps.
		mc.player.removeEffect(MobEffects.SPEED); mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 100000, 1)); module("potions").onTick(mc);
		dev.zalvidor.client.modules.hud.FeedbackHud.clear();
		Goon.LOGGER.info("UPDATE CHECKS: raw keyboard injection, repeat/release/modifier/menu/window guards and potion dedupe passed");
	}

	private static void open(Minecraft mc, String id) { screen = new ClickGuiScreen(null); screen.openSettingsFor(module(id)); mc.gui.setScreen(screen); }
	/**
	 * get and field read and write a private ClickGuiScreen field by name on the current screen; a
	 * reflection failure becomes an IllegalStateException.
	 */
	private static Object get(String name) { try { var f = ClickGuiScreen.class.getDeclaredField(name); f.setAccessible(true); return f.get(screen); } catch (Exception e) { throw new IllegalStateException(e); } }
	private static void field(String name, Object value) { try { var f = ClickGuiScreen.class.getDeclaredField(name); f.setAccessible(true); f.set(screen, value); } catch (Exception e) { throw new IllegalStateException(e); } }

	private static void capture(Minecraft mc, String name) {
		// Pausing the schedule first keeps later steps from changing the screen before the frame
		// is saved.
		pending = true;
		Screenshot.grab(mc.gameDirectory, "goon-080-" + name + ".png", mc.gameRenderer.mainRenderTarget(), 1, message -> pending = false);
	}
}
