/*
 * Runs a scripted end-to-end check of the expedition planner inside a development client, switched
 * on only by a system property. After init registers tick as an end-of-client-tick listener, each
 * qualifying tick advances the step counter, and chosen step numbers perform clicks, typing, key
 * presses, screenshots and assertions on a live ExpeditionScreen. Private screen state is read,
 * written and invoked through the reflection helpers. Settings saved at step 1 are restored at the
 * end, and any exception marks the run failed and stops the client.
 */
package dev.zalvidor.client.dev;

import dev.zalvidor.Goon;
import dev.zalvidor.client.expedition.ExpeditionInventory;
import dev.zalvidor.client.expedition.ExpeditionPlan;
import dev.zalvidor.client.expedition.ExpeditionStore;
import dev.zalvidor.client.gui.ExpeditionScreen;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;

public final class DevExpeditionChecks {
	/**
	 * Counts qualifying ticks; 0 means nothing has run yet, and actions are keyed to specific
	 * values so the skipped numbers act as settle time between them.
	 */
	private static int step;
	/**
	 * Plan store backed by a temporary folder, shared by the later steps, reload comparisons and
	 * storePath.
	 */
	private static ExpeditionStore store;
	private static Screen parent;

	/**
	 * GUI scale captured at step 1 and put back at step 126 before the client stops.
	 */
	private static int originalScale;
	private static ExpeditionPlan savedPlan;
	private static boolean hudHidden;
	/**
	 * System.nanoTime deadline; tick does nothing until it passes, spacing steps at least 100 ms
	 * apart.
	 */
	private static long nextStep;
	/**
	 * Once set, tick returns immediately, so a failed run performs no further steps before
	 * stopping.
	 */
	private static boolean failed;

	private DevExpeditionChecks() {
	}

	public static void init() {
		// Boolean.getBoolean is true only when the system property exists and equals "true",
		// ignoring case, and the loader must also report a development environment; otherwise no
		// listener is registered.
		if (!Boolean.getBoolean("zalvidor.expeditionChecks") || !FabricLoader.getInstance().isDevelopmentEnvironment())
			return;
		ClientTickEvents.END_CLIENT_TICK.register(DevExpeditionChecks::tick);
	}

	private static void require(boolean value, String message) {
		if (!value)
			throw new IllegalStateException(message);
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, not superclasses, so an inherited
	 * or misspelled field throws NoSuchFieldException.
	 */
	private static Object value(Object object, String field) throws Exception {
		Field f = object.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(object);
	}

	/**
	 * Calls a no-argument declared method by name, which is how record components such as key or
	 * x1 are read off hit entries.
	 */
	private static Object component(Object record, String key) throws Exception {
		Method method = record.getClass().getDeclaredMethod(key);
		method.setAccessible(true);
		return method.invoke(record);
	}

	private static void set(Object object, String field, Object value) throws Exception {
		Field f = object.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(object, value);
	}

	/**
	 * The parameter types must match the declared signature exactly, e.g. int.class for int
	 * parameters, or getDeclaredMethod throws.
	 */
	private static Object invoke(Object object, String name, Class<?>[] types, Object... args) throws Exception {
		Method method = object.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(object, args);
	}

	private static Object invoke(Object object, String name) throws Exception {
		return invoke(object, name, new Class<?>[0]);
	}

	private static void reviewRegressions(Path folder) throws Exception {
		// Uses its own JSON file in the temp folder, so these assertions never touch the file the
		// later UI steps use.
		ExpeditionStore fixture = new ExpeditionStore(folder.resolve("review-regressions.json"));
		ExpeditionPlan a = ExpeditionPlan.starter(ExpeditionPlan.Template.EXPLORATION);
		ExpeditionPlan b = ExpeditionPlan.starter(ExpeditionPlan.Template.NETHER);
		require(fixture.save(a) && fixture.save(b), "Review fixtures did not save");
		// Built with a null parent and never shown; every interaction below goes straight to
		// private methods and fields.
		ExpeditionScreen screen = new ExpeditionScreen(null, fixture, false);
		set(screen, "name", "Edited A");
		invoke(screen, "adjust", new Class<?>[]{int.class, int.class}, 0, 1);
		ExpeditionPlan changed = (ExpeditionPlan) value(screen, "draft");
		invoke(screen, "selectPlan", new Class<?>[]{String.class}, a.id());
		// Reselecting the plan already being edited must leave the edited draft in place and queue
		// no deferred switch.
		require(value(screen, "pending") == null && value(screen, "draft").equals(changed), "Reselecting dirty A queued an obsolete snapshot");
		invoke(screen, "save");
		ExpeditionPlan updated = fixture.plans().stream().filter(p -> p.id().equals(a.id())).findFirst().orElseThrow();
		require(updated.name().equals("Edited A") && updated.supplies().getFirst().target()
				== a.supplies().getFirst().target() + 1 && value(screen, "draft").equals(updated)
				&& !(Boolean) invoke(screen, "dirty"), "Save after reselecting A restored obsolete data");
		// A second store opened on the same file proves the save reached disk, not just the
		// in-memory list.
		require(new ExpeditionStore(folder.resolve("review-regressions.json")).plans().contains(updated),
				"Edited A missing on disk");
		set(screen, "name", "Edited A again");
		invoke(screen, "selectPlan", new Class<?>[]{String.class}, b.id());
		// Switching from a dirty plan must park the target in pending instead of loading it.
		require(value(screen, "pending") != null, "Dirty switch did not defer navigation");
		invoke(screen, "selectPlan", new Class<?>[]{String.class}, a.id());
		require(value(screen, "pending") == null && value(screen, "name").equals("Edited A again"),
				"Returning to dirty A retained a pending switch");
		invoke(screen, "selectPlan", new Class<?>[]{String.class}, b.id());
		// B is rewritten in the store while the switch is pending; after save, the draft must
		// equal this newer copy, showing the deferred target is looked up by id at resolve time
		// rather than kept as a snapshot.
		ExpeditionPlan newerB = new ExpeditionPlan(b.id(), "Updated B", b.supplies(), b.tasks(), null);
		require(fixture.save(newerB), "Replace queued B failed");
		invoke(screen, "save");
		require(value(screen, "draft").equals(newerB), "Deferred selection used stale B");

		invoke(screen, "selectPlan", new Class<?>[]{String.class}, a.id());
		invoke(screen, "deleteSelected");
		// Delete is two-step: the first call arms a "delete:<id>" marker tied to the selected
		// plan, and only a second call with a matching marker removes it.
		require(value(screen, "armed").equals("delete:" + a.id()), "Delete confirmation is not bound to A");
		invoke(screen, "selectPlan", new Class<?>[]{String.class}, b.id());
		require(value(screen, "armed").equals(""), "Switching plans retained A's confirmation");
		invoke(screen, "deleteSelected");
		// Still two plans, so the first Delete B only re-armed for B instead of consuming A's old
		// marker.
		require(fixture.plans().size() == 2 && value(screen, "armed").equals("delete:" + b.id()),
				"First Delete B reused A's confirmation");
		invoke(screen, "deleteSelected");
		require(fixture.plans().size() == 1
				&& fixture.plans().getFirst().id().equals(a.id()), "Confirmed Delete B affected wrong plan");

		// Arms a delete for A, which the newPlan call must then clear.
		invoke(screen, "deleteSelected");
		invoke(screen, "newPlan", new Class<?>[]{ExpeditionPlan.Template.class}, ExpeditionPlan.Template.BOSS);
		require(value(screen, "armed").equals(""), "New plan retained delete confirmation");
		set(screen, "name", "Unsaved boss trip");
		set(screen, "entry", "Unsubmitted manual note");
		invoke(screen, "adjust", new Class<?>[]{int.class, int.class}, 0, 7);
		invoke(screen, "toggleTask", new Class<?>[]{int.class}, 0);
		ExpeditionPlan draft = (ExpeditionPlan)value(screen,"draft");
		// Clear also needs two calls: after the first, the single saved plan is still there.
		invoke(screen, "clearSavedPlans");
		require(fixture.plans().size() == 1, "Clear skipped confirmation");
		invoke(screen, "clearSavedPlans");
		// After clearing, the unsaved draft, name and manual entry must survive, saved must be
		// null, and dirty must be true so the draft can still be saved.
		require(fixture.plans().isEmpty() && value(screen,"draft").equals(draft)
				&& value(screen,"name").equals("Unsaved boss trip")
				&& value(screen, "entry").equals("Unsubmitted manual note") && value(screen,"saved") == null && (Boolean)invoke(screen,"dirty"), "Clear all discarded unsaved work or retained a stale saved baseline");
		invoke(screen, "save");
		require(fixture.plans().getFirst().name().equals("Unsaved boss trip") && fixture.plans()
				.getFirst().supplies().equals(draft.supplies()) && fixture.plans().getFirst().tasks().equals(draft.tasks()), "Preserved draft could not be saved after Clear");

		set(screen, "name", "Saved draft edited");
		invoke(screen,"adjust",new Class<?>[]{int.class,int.class},0,1);
		draft=(ExpeditionPlan)value(screen,"draft");
		// Same two-call clear, this time with edits on a plan that was already saved.
		invoke(screen,"clearSavedPlans");
		invoke(screen,"clearSavedPlans");
		require(value(screen,"draft").equals(draft)&&value(screen,"name").equals("Saved draft edited")&&value(screen,"saved")==null&&(Boolean)invoke(screen,"dirty"), "Clear discarded edits to an existing saved plan");
		Goon.LOGGER.info("EXPEDITION REVIEW CHECKS PASSED: dirty same-plan selection; deferred ID resolution; plan-bound delete confirmation; load/new reset; saved-only clear preserves new/existing drafts");
	}

	private static void click(Minecraft mc, String key) throws Exception {
		// Assumes the current screen is an ExpeditionScreen; any other screen causes a
		// ClassCastException, which tick reports as a failure.
		ExpeditionScreen screen = (ExpeditionScreen) mc.gui.screen();
		List<?> hits = (List<?>) value(screen, "hits");
		Object hit = hits.stream().filter(h -> {
			try {
				return component(h, "key").equals(key);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).findFirst().orElseThrow(() -> new IllegalStateException("Missing action " + key));
		// Hit rectangles are stored in unscaled units, so the centre is multiplied by the screen's
		// scale: x1 10, x2 30 and scale 2 give x = 20 * 2 = 40.
		float scale = (float) value(screen, "scale");
		double x = ((float) component(hit, "x1") + (float) component(hit, "x2")) / 2f * scale;
		double y = ((float) component(hit, "y1") + (float) component(hit, "y2")) / 2f * scale;
		screen.mouseClicked(new MouseButtonEvent(x, y, new MouseButtonInfo(1, 0)), false);
	}

	private static void type(Minecraft mc, String text) {
		// Sends one character event per code point, so a character outside the Basic Multilingual
		// Plane arrives as one event, not two surrogates.
		text.codePoints().forEach(c -> mc.gui.screen().charTyped(new CharacterEvent(c)));
	}

	private static void shot(Minecraft mc, String name) {
		// Writes "goon-expedition-<name>.png" under the game directory, and the empty callback
		// discards the result message.
		Screenshot.grab(mc.gameDirectory, "goon-expedition-" + name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
				m -> {
				});
	}

	private static void inventory(Minecraft mc) {
		LocalPlayer player = mc.player;
		Inventory inv = player.getInventory();
		AbstractContainerMenu oldMenu = player.containerMenu;
		EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
		EquipmentSlot[] slots = {EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
		// Copies are taken before anything is cleared so the finally block can put back the
		// player's real items, even when a require fails.
		List<ItemStack> main = inv.getNonEquipmentItems().stream().map(ItemStack::copy).toList();
		for (EquipmentSlot slot : slots)
			equipment.put(slot, player.getItemBySlot(slot).copy());
		int selected = inv.getSelectedSlot();
		try {
			for (int i = 0; i < main.size(); i++)
				inv.setItem(i, ItemStack.EMPTY);
			for (EquipmentSlot slot : slots)
				player.setItemSlot(slot, ItemStack.EMPTY);
			inv.setSelectedSlot(0);
			// Slot 0 is both the selected hotbar slot and the main hand, so its 12 torches must be
			// counted once.
			inv.setItem(0, new ItemStack(Items.TORCH, 12));
			inv.setItem(9, new ItemStack(Items.TORCH, 20));
			player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TORCH, 3));
			player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.GOLDEN_BOOTS));
			ItemStack bag = new ItemStack(Items.SHULKER_BOX);
			// The shulker box holds 64 torches inside its container component; those are nested
			// and must not be counted.
			bag.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.TORCH, 64))));
			inv.setItem(10, bag);

			SimpleContainer chest = new SimpleContainer(27);
			chest.setItem(0, new ItemStack(Items.TORCH, 64));
			// A chest holding 64 torches is opened as the current menu, and 64 more are put on the
			// cursor; neither belongs in the count.
			player.containerMenu = ChestMenu.threeRows(717, inv, chest);
			player.containerMenu.setCarried(new ItemStack(Items.TORCH, 64));

			ExpeditionInventory.Snapshot snapshot = ExpeditionInventory.capture(mc);
			// Expected torches are 12 in slot 0, 20 in slot 9 and 3 in the offhand, 35 in total,
			// with the 192 in chest, cursor and bag left out.
			require(snapshot.available() && snapshot.count("minecraft:torch") == 35, "Inventory counted selected hand twice, chest, cursor or nested contents");
			require(snapshot.count("minecraft:golden_boots") == 1 && snapshot.count("minecraft:shulker_box") == 1, "Equipment/bag item absent");
			inv.setItem(9, ItemStack.EMPTY);
			// A fresh capture after emptying slot 9 must show 35 - 20 = 15, proving capture reads
			// current inventory.
			require(ExpeditionInventory.capture(mc).count("minecraft:torch") == 15, "Inventory did not refresh");
			Goon.LOGGER.info("EXPEDITION CHECK: actual hotbar/main/offhand/armor; selected-hand, chest, cursor and nested exclusion passed");
		} finally {
			// The menu is restored first, then every main slot, equipment slot and the selected
			// slot from the copies.
			player.containerMenu = oldMenu;
			for (int i = 0; i < main.size(); i++)
				inv.setItem(i, main.get(i));
			for (EquipmentSlot slot : slots)
				player.setItemSlot(slot, equipment.get(slot));
			inv.setSelectedSlot(selected);
		}
	}

	private static void tick(Minecraft mc) {
		// && binds tighter than ||, so a player and level are required only before the first step;
		// later steps keep running after the disconnect at step 62.
		if (failed || !mc.isGameLoadFinished() || step == 0 && (mc.player == null || mc.level == null)
				|| System.nanoTime() < nextStep)
			return;
		// Wait until the planner has laid out its clickable areas
		if (mc.gui.screen() instanceof ExpeditionScreen screen)
			try {
				// Hits are filled during layout, so a click before then would find no matching
				// key.
				if (((List<?>) value(screen, "hits")).isEmpty())
					return;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		// 100,000,000 ns is 100 ms before the next step may run.
		nextStep = System.nanoTime() + 100_000_000L;
		step++;
		mc.getFramerateLimitTracker().onInputReceived();
		try {
			if (step == 1) {
				// Only an integrated server is accepted, because the run edits the player's
				// inventory and ends by disconnecting.
				require(mc.getSingleplayerServer() != null, "Use a disposable integrated world");
				originalScale = mc.options.guiScale().get();
				parent = mc.gui.screen();
				hudHidden = mc.gui.hud.isHidden();
				inventory(mc);
				// Both the fixture and the main store live in a new folder under the game
				// directory, separate from the player's existing plans.
				Path folder = Files.createTempDirectory(mc.gameDirectory.toPath(), "expedition-check-");
				reviewRegressions(folder);
				store = new ExpeditionStore(folder.resolve("expedition-plans.json"));
				mc.options.guiScale().set(2);
				mc.resizeGui();
				mc.gui.setScreen(new ExpeditionScreen(parent, store, false));
			}
			if (step == 10) {
				require(mc.gui.hud.isHidden(), "Planner did not hide HUD");
				require(!mc.gui.screen().mouseScrolled(0, 0, 0, -1), "Outside scroll accepted");
				click(mc, "name");
				mc.gui.screen().keyPressed(new KeyEvent(42, 0, 128));
				type(mc, "Regression trip");
			}
			if (step == 14)
				click(mc, "save");
			if (step == 18) {
				require(store.plans().size() == 1 && store.plans().getFirst().name().equals("Regression trip"), "Mouse/name/save failed");
				click(mc, "entry");
				type(mc, "torch 80");
				mc.gui.screen().keyPressed(new KeyEvent(40, 0, 0));
			}
			if (step == 22)
				click(mc, "mode");
			if (step == 26) {
				click(mc, "entry");
				type(mc, "Check return route");
				mc.gui.screen().keyPressed(new KeyEvent(40, 0, 0));
			}
			if (step == 30) {
				// The manual entry typed at step 26 must appear as the last task label.
				require(((ExpeditionPlan) value(mc.gui.screen(), "draft")).tasks().getLast().label()
						.equals("Check return route"), "Manual task add failed");
				click(mc, "task-2");
			}
			if (step == 34) {
				click(mc, "save");
				require(store.plans().getFirst().tasks().getLast().done(), "Manual tick did not save");
				WaypointManager.add(new Waypoint("Expedition_check", 11, 64, 22,
						"minecraft:overworld", WaypointManager.nextColor(), false, System.currentTimeMillis()));
				click(mc, "destination");
			}
			// Sets the scroll field straight to the largest float before the waypoint row is
			// picked at step 38.
			if (step == 35)
				set(mc.gui.screen(), "scroll", Float.MAX_VALUE);
			if (step == 38) {
				int index = 0;
				// Index is the waypoint's position in WaypointManager.all() order, matching the
				// "waypoint-N" hit keys; with no match it ends at the list size.
				for (Waypoint p : WaypointManager.all()) {
					if (p.name().equals("Expedition_check"))
						break;
					index++;
				}
				click(mc, "waypoint-" + index);
			}
			if (step == 42) {
				click(mc, "save");
				savedPlan = store.plans().getFirst();
				require(savedPlan.destination() != null && savedPlan.destination().x() == 11, "Waypoint selection did not persist");
				// Reloads the store from its own file path and requires the same plans as in
				// memory.
				require(new ExpeditionStore(storePath(mc)).plans().equals(store.plans()), "Disk reload mismatch");
			}
			if (step == 46)
				shot(mc, "world-scale2");
			if (step == 50) {
				mc.options.guiScale().set(4);
				mc.resizeGui();
			}
			if (step == 58)
				shot(mc, "world-scale4");
			if (step == 62) {
				mc.gui.screen().keyPressed(new KeyEvent(41, 0, 0));
				// Closing must return to the screen captured at step 1 and restore the HUD's
				// earlier hidden state.
				require(mc.gui.screen() == parent && mc.gui.hud.isHidden() == hudHidden, "Esc/parent/HUD restore failed");
				WaypointManager.remove("Expedition_check");
				// Steps 63 to 79 only wait, giving the disconnect time to finish before the
				// no-world checks.
				mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
			}
			if (step == 80) {
				require(mc.player == null && mc.level == null, "No-world phase missing");
				// With no player, a capture must report unavailable and hold no counts from the
				// earlier world.
				require(!ExpeditionInventory.capture(mc).available() && ExpeditionInventory.capture(mc).counts().isEmpty(), "No-world stale inventory");
				parent = mc.gui.screen();
				mc.options.guiScale().set(2);
				mc.resizeGui();
				mc.gui.setScreen(new ExpeditionScreen(parent, store, false));
			}
			if (step == 90) {
				shot(mc, "no-world-scale2");
				click(mc, "destination");
			}
			if (step == 94) {
				// Even without a world, the destination click must open the waypoint picker.
				require((boolean) value(mc.gui.screen(), "picking"), "No-world waypoint preview failed");
				mc.gui.screen().keyPressed(new KeyEvent(41, 0, 0));
				require(!(boolean) value(mc.gui.screen(), "picking"), "Picker Esc failed");
				click(mc, "name");
				type(mc, " edited");
			}
			if (step == 98) {
				mc.gui.screen().keyPressed(new KeyEvent(41, 0, 0));
				mc.gui.screen().keyPressed(new KeyEvent(41, 0, 0));
				// With an unsaved edit, two key presses must still leave the planner open instead
				// of dropping the draft.
				require(mc.gui.screen() instanceof ExpeditionScreen, "Dirty Esc lost draft");
				click(mc, "discard");
				// Discard must finish the close that was held back, returning to the parent.
				require(mc.gui.screen() == parent, "Discard did not complete pending close");
				mc.gui.setScreen(new ExpeditionScreen(parent, store, true));
			}
			if (step == 102) {
				mc.options.guiScale().set(4);
				mc.resizeGui();
			}
			if (step == 110)
				shot(mc, "no-world-scale4-clear");
			if (step == 114) {
				click(mc, "clear");
				require(store.plans().isEmpty(), "Confirmed clear failed");
				require(new ExpeditionStore(storePath(mc)).plans().isEmpty(), "Clear not on disk");
			}
			if (step == 118)
				click(mc, "discard");
			if (step == 122)
				click(mc, "save");
			if (step == 124)
				mc.gui.setScreen(new ExpeditionScreen(parent, store, false));
			if (step == 126) {
				mc.gui.screen().keyPressed(new KeyEvent(43, 0, 0));
				mc.gui.screen().keyPressed(new KeyEvent(40, 0, 0));
				require(mc.gui.screen() == parent, "Tab/Enter Done failed");
				// The original GUI scale is restored before the success log and client stop.
				mc.options.guiScale().set(originalScale);
				mc.resizeGui();
				Goon.LOGGER.info("EXPEDITION CHECKS PASSED: persistence; live inventory isolation; mouse/keyboard editing; waypoint selection; dirty-draft guard; clear; no-world; scale2/4; parent and HUD restore");
				mc.stop();
			}
		} catch (Exception e) {
			// The error is logged with the step number so the failing action can be found among
			// the step blocks.
			failed = true;
			Goon.LOGGER.error("EXPEDITION CHECKS FAILED at step " + step, e);
			mc.stop();
		}
	}

	private static Path storePath(Minecraft mc) throws Exception {
		// Reads the private "file" field of the shared store so a second ExpeditionStore can
		// reload the same file.
		Field field = ExpeditionStore.class.getDeclaredField("file");
		field.setAccessible(true);
		return (Path) field.get(store);
	}
}
