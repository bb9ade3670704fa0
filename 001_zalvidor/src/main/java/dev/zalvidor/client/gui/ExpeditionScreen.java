/*
 * Runs an in-game expedition planner that edits one draft plan of item targets, manual check tasks
 * and an optional waypoint destination, and saves it to a store of plans. Each frame,
 * extractRenderState draws the panel and rebuilds the list of clickable Hit rectangles; clicks,
 * Tab and Enter then search that list, so only controls drawn in the latest frame respond. Edits
 * never change the draft in place: they build a new ExpeditionPlan from copied lists, and dirty()
 * compares it and the separately held name against the last saved plan. Actions that would drop
 * unsaved edits go through guard, which parks them in pending until Save or Discard runs them.
 * Plan removals also need a second press within 10 seconds through confirm, and tick refreshes the
 * carried-inventory snapshot used for ready counts.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.expedition.ExpeditionInventory;
import dev.zalvidor.client.expedition.ExpeditionPlan;
import dev.zalvidor.client.expedition.ExpeditionStore;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.modules.inventory.ExpeditionPlanner;
import dev.zalvidor.client.modules.inventory.SupplyWatch;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ExpeditionScreen extends Screen implements GoonScreen {
	/**
	 * A clickable rectangle in scaled panel coordinates. The key is used for keyboard focus and
	 * the outline, and the action runs on a click or on Enter.
	 */
	private record Hit(String key, float x1, float y1, float x2, float y2, Runnable action) {
	}

	private final Screen parent;
	private final ExpeditionStore store;
	/**
	 * Cleared and refilled during each render in draw order; Tab cycles through this order.
	 */
	private final List<Hit> hits = new ArrayList<>();
	/**
	 * Lazily filled cache of display names by item ID; an ID with no registered item maps to
	 * itself.
	 */
	private final Map<String, String> itemNames = new HashMap<>();
	private ExpeditionPlan draft;
	/**
	 * Null while the draft has not been stored yet, or after all saved plans were cleared.
	 */
	private ExpeditionPlan saved;
	/**
	 * Starts as an unavailable snapshot with no counts until the first tick captures real
	 * inventory.
	 */
	private ExpeditionInventory.Snapshot stock = new ExpeditionInventory.Snapshot(false, Map.of());
	private String name = "";
	private String entry = "";
	/**
	 * Key of the text input receiving typed characters: "name", "entry", or empty when no input is
	 * being edited.
	 */
	private String field = "";
	/**
	 * Key of the hit drawn with an accent outline; Tab moves it and Enter runs its action.
	 */
	private String focus = "";
	private String status = "";
	/**
	 * Action awaiting a second press, either "all" or "delete:" plus a plan ID; armedAt holds when
	 * it was armed, in milliseconds.
	 */
	private String armed = "";
	private long armedAt;
	private boolean taskMode;
	private boolean picking;
	/**
	 * Action deferred by guard while the draft is dirty; Save or Discard runs it.
	 */
	private Runnable pending;
	/**
	 * Layout values are set in init and are in unscaled panel units; mouse positions are divided
	 * by scale before use.
	 */
	private float scale;
	private float x;
	private float y;
	private float w;
	private float h;
	private float split;
	private float top;
	private float bottom;
	private float scroll;
	private float planScroll;

	public ExpeditionScreen(Screen parent) {
		this(parent, ExpeditionPlanner.store(), false);
	}

	public ExpeditionScreen(Screen parent, ExpeditionStore store, boolean clear) {
		super(Component.literal("Expedition planner"));
		this.parent = parent;
		this.store = store;
		// Opens on the first saved plan, or on a new exploration starter when nothing is saved.
		if (!store.plans().isEmpty()) {
			load(store.plans().getFirst());
		} else {
			newPlan(ExpeditionPlan.Template.EXPLORATION);
		}
		// Pre-arms the clear action, so a single Confirm clear press within 10 seconds clears the
		// store without first arming it again.
		if (clear) {
			armed = "all";
			armedAt = System.currentTimeMillis();
			status = "Clear all saved plans? Choose Confirm clear below.";
		}
	}

	@Override
	protected void init() {
		GlassUi.hideHud(minecraft);
		// Takes the smaller of the menu scale and the factor that fits a 730 by 470 area (the 700
		// by 440 panel plus 15 on each side). The floor of 0.01 keeps later divisions by scale
		// finite. For example, a 1460 by 940 window gives a fit factor of 2.0.
		scale = Math.max(0.01F, Math.min(Ui.menuScale(width, height),
			Math.min(width / 730F, height / 470F)));
		w = 700;
		h = 440;
		// Centers the panel in scaled space: at width 1460 and scale 2, width / scale is 730, so x
		// is 15.
		x = (width / scale - w) / 2;
		y = (height / scale - h) / 2;
		// split is the divider between the left column of plan buttons and the editor; top and
		// bottom bound the scrolling checklist or waypoint list.
		split = x + 190;
		top = y + 173;
		bottom = y + h - 101;
	}

	@Override
	public void tick() {
		// Refreshed every client tick, so counts shown during render lag inventory changes by at
		// most one tick.
		stock = ExpeditionInventory.capture(minecraft);
	}

	private boolean dirty() {
		// The name is kept apart from the draft until Save, so renaming alone makes the plan
		// dirty, and an unsaved new plan is always dirty.
		return saved == null || !draft.equals(saved) || !name.equals(saved.name());
	}

	/**
	 * Also clears any armed confirmation, so switching plans cancels a half-finished delete;
	 * pending and status are left as they were.
	 */
	private void load(ExpeditionPlan plan) {
		saved = plan;
		draft = plan;
		name = plan.name();
		entry = "";
		scroll = 0;
		field = "";
		picking = false;
		armed = "";
		armedAt = 0;
	}

	/**
	 * Picks a name not used by any saved plan, ignoring case. If the label and "label 2" are
	 * taken, the loop tries "label 3" next.
	 */
	private void newPlan(ExpeditionPlan.Template template) {
		draft = ExpeditionPlan.starter(template);
		saved = null;
		String base = template.label;
		name = base;
		int number = 2;
		while (nameUsed(name)) {
			name = base + " " + number++;
		}
		entry = "";
		scroll = 0;
		field = "";
		picking = false;
		armed = "";
		armedAt = 0;
	}

	private boolean nameUsed(String value) {
		return store.plans().stream().anyMatch(plan -> plan.name().equalsIgnoreCase(value));
	}

	private void selectPlan(String id) {
		// Reselecting the open plan drops any deferred action without checking for unsaved edits.
		if (draft.id().equals(id)) {
			pending = null;
			return;
		}
		// The plan is looked up only when the guarded action runs, so if it was removed in the
		// meantime nothing is loaded.
		guard(() -> store.plans().stream().filter(plan -> plan.id().equals(id))
			.findFirst().ifPresent(this::load));
	}

	private void deleteSelected() {
		if (saved == null) {
			return;
		}
		String id = saved.id();
		// The first press arms "delete:" plus the ID, and the second press within 10 seconds runs
		// the removal. The whole confirm step is itself guarded, so it may run later from pending.
		guard(() -> confirm("delete:" + id, () -> {
			// Re-checks the open plan, because a Discard or load between arming and running could
			// have changed which plan is open.
			if (saved == null || !saved.id().equals(id)) {
				return;
			}
			// If the removal fails, nothing changes and no status is set. On success the screen
			// falls back to the first remaining plan or a new starter.
			if (store.remove(id)) {
				if (store.plans().isEmpty()) {
					newPlan(ExpeditionPlan.Template.EXPLORATION);
				} else {
					load(store.plans().getFirst());
				}
				status = "Saved plan deleted.";
			}
		}));
	}

	private void clearSavedPlans() {
		// Not guarded: the draft and name stay on screen, and setting saved to null makes the
		// draft dirty, so Save writes it again as a new entry.
		confirm("all", () -> {
			if (store.clear()) {
				pending = null;
				saved = null;
				status = "Saved plans cleared. Current draft kept; Save to keep it.";
			}
		});
	}

	/**
	 * Runs the action at once when there is nothing to lose; otherwise it replaces any earlier
	 * deferred action.
	 */
	private void guard(Runnable action) {
		if (dirty()) {
			pending = action;
			status = "Unsaved changes. Save to continue, or choose Discard.";
			return;
		}
		pending = null;
		action.run();
	}

	/**
	 * Reverts to the saved version, or else the first stored plan, or else a fresh starter. The
	 * deferred action then runs on a clean draft and is not guarded again.
	 */
	private void discard() {
		Runnable next = pending;
		pending = null;
		if (saved != null) {
			load(saved);
		} else if (!store.plans().isEmpty()) {
			load(store.plans().getFirst());
		} else {
			newPlan(ExpeditionPlan.Template.EXPLORATION);
		}
		status = "Draft discarded.";
		if (next != null) {
			next.run();
		}
	}

	/**
	 * The constructor may reject the name or contents with IllegalArgumentException. A store
	 * refusal shows the store error and keeps pending, so a later successful Save still runs it.
	 */
	private void save() {
		try {
			ExpeditionPlan next = new ExpeditionPlan(draft.id(), name, draft.supplies(),
				draft.tasks(), draft.destination());
			if (!store.save(next)) {
				status = store.error();
				return;
			}
			saved = next;
			draft = next;
			name = next.name();
			status = "Plan saved on this device.";
			Runnable action = pending;
			pending = null;
			if (action != null) {
				action.run();
			}
		} catch (IllegalArgumentException error) {
			status = error.getMessage();
		}
	}

	/**
	 * If the plan constructor rejects the new contents, the draft stays unchanged and only the
	 * status shows the reason.
	 */
	private void change(List<ExpeditionPlan.Supply> supplies, List<ExpeditionPlan.Task> tasks,
		ExpeditionPlan.Destination destination) {
		try {
			draft = new ExpeditionPlan(draft.id(), draft.name(), supplies, tasks, destination);
		} catch (IllegalArgumentException error) {
			status = error.getMessage();
		}
	}

	private void addEntry() {
		try {
			if (taskMode) {
				ArrayList<ExpeditionPlan.Task> tasks = new ArrayList<>(draft.tasks());
				tasks.add(new ExpeditionPlan.Task(entry, false));
				draft = new ExpeditionPlan(draft.id(), draft.name(), draft.supplies(),
					tasks, draft.destination());
			} else {
				// Item mode expects exactly two whitespace-separated parts. A bare ID gets the
				// minecraft namespace, so "torch 64" becomes minecraft:torch with target 64.
				String[] parts = entry.strip().split("\\s+");
				if (parts.length != 2) {
					throw new IllegalArgumentException(
						"Enter an item ID and count, for example minecraft:torch 64.");
				}
				String id = parts[0].contains(":") ? parts[0] : "minecraft:" + parts[0];
				Identifier key = Identifier.tryParse(id);
				// Rejects unparsable IDs, IDs with no registered item, and air.
				if (key == null
					|| BuiltInRegistries.ITEM.getOptional(key).isEmpty()
					|| id.equals("minecraft:air")) {
					throw new IllegalArgumentException(
						"Unknown item ID. Example: minecraft:torch 64.");
				}
				ExpeditionPlan.Supply supply = new ExpeditionPlan.Supply(
					id, Integer.parseInt(parts[1]));
				ArrayList<ExpeditionPlan.Supply> supplies = new ArrayList<>(draft.supplies());
				int at = -1;
				// If the ID appears more than once, the last match is replaced; otherwise the new
				// supply is appended.
				for (int i = 0; i < supplies.size(); i++) {
					if (supplies.get(i).item().equals(id)) {
						at = i;
					}
				}
				if (at >= 0) {
					supplies.set(at, supply);
				} else {
					supplies.add(supply);
				}
				draft = new ExpeditionPlan(draft.id(), draft.name(), supplies,
					draft.tasks(), draft.destination());
			}
			entry = "";
			status = "Checklist updated. Save to keep your changes.";
			// Scrolls to the end; drawRows clamps this to the real maximum, which brings the new
			// row into view.
			scroll = Float.MAX_VALUE;
		} catch (IllegalArgumentException error) {
			// NumberFormatException is a subclass of IllegalArgumentException, so a bad count
			// lands here and gets the range hint instead of the parser's message. The entry text
			// is kept for correction.
			status = error instanceof NumberFormatException
				? "Count must be a whole number from 1 to 4096."
				: error.getMessage();
		}
	}

	/**
	 * Keeps the target within 1 to 4096: pressing minus at 1 leaves it at 1, and plus at 4096
	 * leaves it at 4096.
	 */
	private void adjust(int index, int delta) {
		ArrayList<ExpeditionPlan.Supply> supplies = new ArrayList<>(draft.supplies());
		ExpeditionPlan.Supply old = supplies.get(index);
		supplies.set(index, new ExpeditionPlan.Supply(old.item(),
			Math.clamp(old.target() + delta, 1, 4096)));
		change(supplies, draft.tasks(), draft.destination());
	}

	private void removeSupply(int index) {
		ArrayList<ExpeditionPlan.Supply> rows = new ArrayList<>(draft.supplies());
		rows.remove(index);
		change(rows, draft.tasks(), draft.destination());
	}

	private void removeTask(int index) {
		ArrayList<ExpeditionPlan.Task> rows = new ArrayList<>(draft.tasks());
		rows.remove(index);
		change(draft.supplies(), rows, draft.destination());
	}

	private void toggleTask(int index) {
		ArrayList<ExpeditionPlan.Task> rows = new ArrayList<>(draft.tasks());
		ExpeditionPlan.Task task = rows.get(index);
		rows.set(index, new ExpeditionPlan.Task(task.label(), !task.done()));
		change(draft.supplies(), rows, draft.destination());
	}

	/**
	 * A matching press within 10 seconds runs the action and disarms it. Any other press re-arms
	 * with the new key and restarts the 10 seconds.
	 */
	private void confirm(String action, Runnable run) {
		if (armed.equals(action) && System.currentTimeMillis() - armedAt < 10_000L) {
			armed = "";
			run.run();
			return;
		}
		armed = action;
		armedAt = System.currentTimeMillis();
		status = "Choose Confirm again within 10 seconds. This removes saved plans.";
	}

	private String itemName(String id) {
		return itemNames.computeIfAbsent(id, key -> BuiltInRegistries.ITEM
			.getOptional(Identifier.parse(key))
			.map(item -> item.getName(item.getDefaultInstance()).getString()).orElse(key));
	}

	private static void text(GuiGraphicsExtractor g, String value, float x,
		float y, float size, boolean bold, int color) {
		// Text requested in the muted gray 0xff8b9099 is drawn in the lighter 0xffd4d2dc; every
		// other color passes through unchanged.
		GoonFont.draw(g, value, x, y, size,
			bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR,
			color == 0xff8b9099 ? 0xffd4d2dc : color, false);
	}

	private static String fit(String value, float width, float size) {
		return Ui.ellipsize(value, width, size, GoonFont.Weight.REGULAR);
	}

	private void hit(String key, float bx, float by, float bw, float bh, Runnable action) {
		hits.add(new Hit(key, bx, by, bx + bw, by + bh, action));
	}

	/**
	 * Buttons are 24 units tall. Disabled buttons register no hit, so they cannot be clicked,
	 * tabbed to or activated with Enter. Clicking any button ends text editing before its action
	 * runs.
	 */
	private void button(GuiGraphicsExtractor g, String key, String label, float bx, float by,
		float bw, int mx, int my, boolean enabled, Runnable action) {
		boolean hover = enabled && Ui.inside(mx, my, bx, by, bx + bw, by + 24);
		Shapes.panel(g, bx, by, bx + bw, by + 24, 5, hover ? 0xff25262b : 0xff1e1f23, 0xff26272b);
		String shown = fit(label, bw - 10, 8);
		text(g, shown, bx + (bw - GoonFont.width(shown, 8, GoonFont.Weight.REGULAR)) / 2,
			by + 8, 8, false, enabled ? 0xfff4f5f7 : 0xff5d6169);
		if (enabled) {
			hit(key, bx, by, bw, 24, () -> {
				field = "";
				action.run();
			});
		}
	}

	private void input(GuiGraphicsExtractor g, String key, String value, String hint,
		float bx, float by, float bw) {
		Shapes.panel(g, bx, by, bx + bw, by + 24, 5, 0xff141517,
			field.equals(key) ? Ui.accent() : 0xff26272b);
		String shown = value.isEmpty() ? hint : value;
		// While editing, leading code points are dropped until the text fits, so the end near the
		// cursor stays visible. When not editing, the text is cut with an ellipsis instead.
		if (field.equals(key)) {
			while (shown.length() > 1
				&& GoonFont.width(shown, 8, GoonFont.Weight.REGULAR) > bw - 20) {
				shown = shown.substring(shown.offsetByCodePoints(0, 1));
			}
		} else {
			shown = fit(shown, bw - 16, 8);
		}
		text(g, shown, bx + 7, by + 8, 8, false, value.isEmpty() ? 0xff8b9099 : 0xfff4f5f7);
		// The cursor blinks with 530 ms on and 530 ms off, and sits after the visible text, or at
		// the left edge when the value is empty.
		if (field.equals(key)
			&& System.currentTimeMillis() / 530L % 2L == 0L) {
			float cx = bx + 7
				+ (value.isEmpty() ? 0
					: GoonFont.width(shown, 8, GoonFont.Weight.REGULAR));
			Shapes.rect(g, cx, by + 5, cx + 0.7F, by + 19, Ui.accent());
		}
		// Clicking an input makes it the field that receives typed characters.
		hit(key, bx, by, bw, 24, () -> field = key);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int realX, int realY,
		float dt) {
		// Hits are rebuilt from scratch each frame, so controls that are not drawn cannot be
		// triggered.
		hits.clear();
		int mx = (int) (realX / scale);
		int my = (int) (realY / scale);
		// Expires an armed confirmation after 10 seconds, so the button labels revert to their
		// normal text.
		if (!armed.isEmpty() && System.currentTimeMillis() - armedAt >= 10_000L) {
			armed = "";
		}
		g.pose().pushMatrix();
		g.pose().scale(scale, scale);
		GlassUi.panel(g, x, y, w, h, 1);
		text(g, "Expedition planner", x + 18, y + 17, 15, true, 0xfff4f5f7);
		button(g, "done", "Done", x + w - 70, y + 15, 52, mx, my, true, this::onClose);
		button(g, "share", "Share", x + w - 132, y + 15, 54, mx, my, true, () -> {
			try {
				// Shares a plan built from the draft with the current, possibly unsaved, name; the
				// constructor may reject it.
				minecraft.gui.setScreen(new TripExchangeScreen(this, store,
					new ExpeditionPlan(draft.id(), name, draft.supplies(), draft.tasks(),
						draft.destination())));
			} catch (IllegalArgumentException error) {
				status = error.getMessage();
			}
		});
		text(g, "Local trip sheets · " + store.plans().size() + " / 32 saved",
			x + 18, y + 42, 8, false, 0xff8b9099);
		Shapes.rect(g, split, y + 64, split + 0.5F, y + h - 45, 0xff26272b);

		text(g, "Start a packing list", x + 18, y + 66, 9, true, 0xfff4f5f7);
		int ti = 0;
		for (ExpeditionPlan.Template template : ExpeditionPlan.Template.values()) {
			button(g, "new-" + template.name(), template.label, x + 18,
				y + 84 + ti++ * 29, 155, mx, my, true,
				() -> guard(() -> newPlan(template)));
		}
		text(g, "Saved plans", x + 18, y + 182, 9, true, 0xfff4f5f7);
		float pt = y + 202;
		float pb = y + h - 108;
		// Plan rows are 29 apart. The visible height is 440 - 108 - 202 = 130, so 10 plans (290)
		// give a maximum scroll of 160.
		planScroll = Math.clamp(planScroll, 0,
			Math.max(0, store.plans().size() * 29 - (pb - pt)));
		g.enableScissor((int) (x + 17), (int) pt, (int) (split - 12), (int) pb);
		for (int i = 0; i < store.plans().size(); i++) {
			ExpeditionPlan plan = store.plans().get(i);
			float py = pt + i * 29 - planScroll;
			// Rows that are only partly visible are skipped entirely, so they are neither drawn
			// nor clickable.
			if (py < pt || py + 25 > pb) {
				continue;
			}
			if (plan.id().equals(draft.id())) {
				Shapes.roundRect(g, x + 18, py, split - 17, py + 25, 5,
					Ui.withAlpha(Ui.accent(), 0.16F));
			}
			button(g, "plan-" + plan.id(), plan.name(), x + 18, py, 155, mx, my,
				true, () -> selectPlan(plan.id()));
		}
		if (store.plans().isEmpty()) {
			text(g, "Save a plan to reuse it here.", x + 21, pt + 9, 7.5F, false, 0xff8b9099);
		}
		g.disableScissor();
		scrollbar(g, split - 11, planScroll,
			Math.max(0, store.plans().size() * 29 - (pb - pt)), pt, pb);
		// Shows the confirm label only while the open saved plan is the one armed for deletion.
		button(g, "delete", saved != null
			&& armed.equals("delete:" + saved.id()) ? "Confirm delete"
				: "Delete saved plan", x + 18, y + h - 94, 155, mx, my,
			saved != null && store.writable(), this::deleteSelected);
		button(g, "clear", armed.equals("all") ? "Confirm clear" : "Clear all saved plans",
			x + 18, y + h - 65, 155, mx, my, !store.plans().isEmpty()
				&& store.writable(), this::clearSavedPlans);

		float dx = split + 16;
		float dw = x + w - 18 - dx;
		input(g, "name", name, "Plan name", dx, y + 65, dw - 136);
		// Enabled whenever the store is writable, even when nothing changed.
		button(g, "save", dirty() ? "Save *" : "Saved", dx + dw - 130, y + 65, 62, mx,
			my, store.writable(), this::save);
		button(g, "discard", "Discard", dx + dw - 62, y + 65, 62, mx, my,
			dirty() || pending != null, this::discard);
		button(g, "destination", picking ? "Back to list" : "Choose waypoint", dx, y + 98,
			116, mx, my, true, () -> {
				picking = !picking;
				scroll = 0;
			});
		button(g, "unlink", "Unlink", dx + 121, y + 98, 52, mx, my,
			draft.destination() != null,
			() -> change(draft.supplies(), draft.tasks(), null));
		ExpeditionPlan.Destination destination = draft.destination();
		text(g, destination == null ? "No destination selected"
			: fit(destination.name(), dw - 182, 8), dx + 181, y + 106, 8, false, 0xfff4f5f7);
		String destNote = destination == null
			? "Waypoints come from the current world. Selection stores a local snapshot."
			: destination.x() + " " + destination.y() + " " + destination.z()
			+ " · " + destination.dimension() + (destination.world()
				.equals(WaypointManager.worldKey()) ? " · saved location"
					: " · from another world");
		text(g, fit(destNote, dw, 7.5F), dx, y + 132, 7.5F, false, 0xff8b9099);
		// A supply counts as ready only when inventory is available and the carried count meets
		// its target. Each done task also counts as ready.
		long ready = draft.supplies().stream().filter(r -> stock.available()
			&& stock.count(r.item()) >= r.target()).count()
			+ draft.tasks().stream().filter(ExpeditionPlan.Task::done).count();
		text(g, picking ? "Select a destination waypoint"
			: stock.available() ? ready + " / "
				+ (draft.supplies().size() + draft.tasks().size())
				+ " checks ready · carried inventory live"
				: "Preview · join a world for inventory counts", dx, y + 153, 8.5F, true,
			0xfff4f5f7);
		if (picking) {
			drawWaypoints(g, dx, dw, mx, my);
		} else {
			drawRows(g, dx, dw, mx, my);
		}
		button(g, "mode", taskMode ? "Manual task" : "Item + count", dx, y + h - 90, 85,
			mx, my, true, () -> {
				taskMode = !taskMode;
				entry = "";
			});
		input(g, "entry", entry, taskMode ? "Add a manual check"
			: "minecraft:torch 64 (add or update)", dx + 91, y + h - 90, dw - 143);
		button(g, "add", "Add", dx + dw - 46, y + h - 90, 46, mx, my,
			!entry.isBlank(), this::addEntry);
		button(g, "reset", "Reset ticks", dx, y + h - 60, 85, mx, my,
			draft.tasks().stream().anyMatch(ExpeditionPlan.Task::done),
			() -> change(draft.supplies(), draft.tasks().stream()
				.map(t -> new ExpeditionPlan.Task(t.label(), false)).toList(),
				draft.destination()));
		button(g, "reload", "Re-read", dx + 91, y + h - 60, 65, mx, my, true,
			() -> guard(() -> {
				store.reload();
				status = store.error().isEmpty() ? "Saved plans re-read."
					: store.error();
				if (store.writable()) {
					if (store.plans().isEmpty()) {
						newPlan(ExpeditionPlan.Template.EXPLORATION);
					} else {
						load(store.plans().getFirst());
					}
				}
			}));
		// Enabled only for a saved, unchanged plan with supplies. The handler checks again because
		// the state can change between drawing the button and the click.
		button(g, "watch", saved != null
			&& SupplyWatch.watching(saved.id()) ? "Watching supplies" : "Watch supplies",
			dx + 164, y + h - 60, 110, mx, my, saved != null
				&& !dirty() && !saved.supplies().isEmpty() && store.writable(),
			() -> {
				if (saved == null || dirty()) {
					return;
				}
				boolean ok = SupplyWatch.watch(saved.id());
				status = ok ? "Watching saved supplies. Carried counts are live; chest counts are old observations."
					: SupplyWatch.error().isEmpty()
						? "Save this plan in the main planner first."
						: SupplyWatch.error();
			});
		button(g, "stop-watch", "Stop watch", dx + 280, y + h - 60, 88, mx, my,
			!SupplyWatch.selected().isEmpty(),
			() -> status = SupplyWatch.stop() ? "Supply Watch stopped."
				: SupplyWatch.error());
		// A store error always takes precedence over the last status message and is drawn in the
		// warning color.
		String note = !store.error().isEmpty() ? store.error()
			: status.isEmpty() ? "Starter lists are editable suggestions. Bags, cursor and chest contents are excluded. Tab / Enter to navigate."
				: status;
		text(g, fit(note, w - 36, 7.5F), x + 18, y + h - 25, 7.5F, false,
			!store.error().isEmpty() ? 0xfff5b83d : 0xff8b9099);
		// Outlines the first hit whose key matches focus, after everything else has been drawn.
		hits.stream().filter(hit -> hit.key()
			.equals(focus)).findFirst().ifPresent(hit -> Shapes.outline(g, hit.x1() - 1,
				hit.y1() - 1, hit.x2() + 1, hit.y2() + 1, 5, Ui.accent()));
		g.pose().popMatrix();
		super.extractRenderState(g, realX, realY, dt);
	}

	private void drawRows(GuiGraphicsExtractor g, float dx, float dw, int mx, int my) {
		// Supplies come first and then tasks, 30 units per row. With 3 supplies and 2 tasks, row
		// index 3 is task 0.
		int total = draft.supplies().size() + draft.tasks().size();
		float max = Math.max(0, total * 30 - (bottom - top));
		scroll = Math.clamp(scroll, 0, max);
		g.enableScissor((int) dx, (int) top, (int) (dx + dw), (int) bottom);
		for (int i = 0; i < total; i++) {
			float ry = top + i * 30 - scroll;
			if (ry < top || ry + 26 > bottom) {
				continue;
			}
			Shapes.rect(g, dx, ry + 28, dx + dw, ry + 28.5F, 0xff26272b);
			if (i < draft.supplies().size()) {
				// Captures the index for the lambdas; the clicked row refers to the draft as it
				// was drawn.
				int index = i;
				ExpeditionPlan.Supply row = draft.supplies().get(i);
				int count = stock.count(row.item());
				text(g, fit(itemName(row.item()), dw - 235, 8.5F), dx + 2, ry + 3,
					8.5F, false, 0xfff4f5f7);
				text(g, fit(row.item(), dw - 235, 6.8F), dx + 2, ry + 16, 6.8F,
					false, 0xff8b9099);
				text(g, stock.available() ? count + " / " + row.target() + " · "
					+ (count >= row.target() ? "ready"
						: "need " + (row.target() - count))
					: "-- / " + row.target() + " · unavailable", dx + dw - 225,
					ry + 10, 7.6F, false, stock.available()
						&& count >= row.target() ? 0xff4ade80 : 0xff8b9099);
				button(g, "minus-" + i, "-", dx + dw - 78, ry, 22, mx, my, true,
					() -> adjust(index, -1));
				button(g, "plus-" + i, "+", dx + dw - 52, ry, 22, mx, my, true,
					() -> adjust(index, 1));
				button(g, "remove-" + i, "x", dx + dw - 26, ry, 22, mx, my, true,
					() -> removeSupply(index));
			} else {
				int index = i - draft.supplies().size();
				ExpeditionPlan.Task task = draft.tasks().get(index);
				button(g, "task-" + index, task.done() ? "Done" : "Check", dx, ry, 45,
					mx, my, true, () -> toggleTask(index));
				text(g, fit(task.label(), dw - 85, 8), dx + 53, ry + 9, 8, false,
					task.done() ? 0xff4ade80 : 0xfff4f5f7);
				button(g, "remove-task-" + index, "x", dx + dw - 26, ry, 22, mx, my,
					true, () -> removeTask(index));
			}
		}
		if (total == 0) {
			text(g, "Add an item target or a manual task below.", dx + 2, top + 12, 8,
				false, 0xff8b9099);
		}
		g.disableScissor();
		scrollbar(g, dx + dw + 3, scroll, max, top, bottom);
	}

	private void drawWaypoints(GuiGraphicsExtractor g, float dx, float dw, int mx, int my) {
		// An empty list is shown when no world is joined. The copy keeps the row indexes stable
		// for this frame.
		List<Waypoint> points = WaypointManager.worldKey() == null ? List.of()
			: List.copyOf(WaypointManager.all());
		scroll = Math.clamp(scroll, 0, Math.max(0, points.size() * 35 - (bottom - top)));
		g.enableScissor((int) dx, (int) top, (int) (dx + dw), (int) bottom);
		for (int i = 0; i < points.size(); i++) {
			Waypoint point = points.get(i);
			float py = top + i * 35 - scroll;
			if (py < top || py + 25 > bottom) {
				continue;
			}
			// The world key is captured at draw time and compared again on click, so a world
			// change in between does not store a destination from the wrong world.
			String world = WaypointManager.worldKey();
			button(g, "waypoint-" + i, point.name() + " · " + point.x() + " "
				+ point.y() + " " + point.z() + " · " + point.dimension(), dx, py,
				dw - 5, mx, my, true, () -> {
					if (!Objects.equals(world, WaypointManager.worldKey())) {
						status = "World changed. Choose the destination again.";
						return;
					}
					try {
						change(draft.supplies(), draft.tasks(),
							new ExpeditionPlan.Destination(world, point.name(),
								point.dimension(), point.x(), point.y(), point.z()));
						picking = false;
						scroll = 0;
						status = "Destination snapshot added. Save to keep it.";
					} catch (IllegalArgumentException error) {
						status = error.getMessage();
					}
				});
		}
		if (points.isEmpty()) {
			text(g, "Join a world with saved waypoints. Add one with /wp add <name>.",
				dx + 2, top + 12, 8, false, 0xff8b9099);
		}
		g.disableScissor();
		scrollbar(g, dx + dw + 3, scroll,
			Math.max(0, points.size() * 35 - (bottom - top)), top, bottom);
	}

	/**
	 * The thumb height is height squared divided by (height + max), but at least 16. With height
	 * 130 and max 160 it is 16900 / 290, about 58.3.
	 */
	private static void scrollbar(GuiGraphicsExtractor g, float x, float scroll,
		float max, float top, float bottom) {
		if (max <= 0) {
			return;
		}
		float height = bottom - top;
		float thumb = Math.max(16, height * height / (height + max));
		float yy = top + (height - thumb) * scroll / max;
		Shapes.roundRect(g, x, yy, x + 2, yy + thumb, 1, 0xff383a40);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Events with any button value other than 1 are consumed without running an action.
		if (event.button() != 1) {
			return true;
		}
		// Uses the first matching rectangle in draw order, and moves focus to it before running
		// its action.
		for (Hit hit : List.copyOf(hits)) {
			if (Ui.inside(event.x() / scale, event.y() / scale, hit.x1(), hit.y1(),
				hit.x2(), hit.y2())) {
				focus = hit.key();
				hit.action().run();
				return true;
			}
		}
		// Clicking empty space ends text editing.
		field = "";
		return true;
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double dx, double dy) {
		mx /= scale;
		my /= scale;
		if (Ui.inside(mx, my, split + 16, top, x + w - 18, bottom)) {
			// Moves 30 units per wheel step. Only the lower bound is applied here; the next render
			// clamps the upper end.
			scroll = Math.max(0, scroll - (float) dy * 30);
			focus = "";
			return true;
		}
		if (Ui.inside(mx, my, x + 18, y + 202, split - 12, y + h - 108)) {
			planScroll = Math.max(0, planScroll - (float) dy * 29);
			focus = "";
			return true;
		}
		return false;
	}

	private void append(String value) {
		// Length limits are 48 characters for the name, 96 for a task and 140 for an item entry,
		// counted in UTF-16 chars.
		int max = field.equals("name") ? 48
			: taskMode ? 96 : 140;
		String current = field.equals("name") ? name : entry;
		// Drops control characters and anything of the surrogate type before measuring the
		// remaining room.
		String clean = value.codePoints().filter(c -> !Character.isISOControl(c)
			&& Character.getType(c) != Character.SURROGATE).collect(StringBuilder::new,
			StringBuilder::appendCodePoint, StringBuilder::append).toString();
		int room = max - current.length();
		if (clean.length() > room) {
			int end = room;
			// If the cut would end on a high surrogate, one more char is dropped so a pair is
			// never split.
			if (end > 0 && Character.isHighSurrogate(clean.charAt(end - 1))) {
				end--;
			}
			clean = clean.substring(0, end);
		}
		if (field.equals("name")) {
			name = current + clean;
		} else {
			entry = current + clean;
		}
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Characters reach the input only while a field is being edited and the event reports an
		// allowed chat character.
		if (field.isEmpty() || !event.isAllowedChatCharacter()) {
			return super.charTyped(event);
		}
		append(event.codepointAsString());
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Escape
		if (event.key() == 41) {
			if (picking) {
				picking = false;
				scroll = 0;
			} else if (!field.isEmpty()) {
				field = "";
			} else {
				onClose();
			}
			return true;
		}
		// Ctrl+S
		if (event.hasControlDown() && event.key() == 22) {
			save();
			return true;
		}
		// Tab
		if (event.key() == 43 && !hits.isEmpty()) {
			// Finds the focused hit's position, or -1 when nothing is focused. From -1, Tab moves
			// to index 0. floorMod wraps at both ends: with 5 hits, Tab from index 4 goes to 0.
			int at = -1;
			for (int i = 0; i < hits.size(); i++) {
				if (hits.get(i).key().equals(focus)) {
					at = i;
				}
			}
			at = Math.floorMod(at + (event.hasShiftDown() ? -1 : 1), hits.size());
			focus = hits.get(at).key();
			// Tabbing onto a text input also starts editing it; tabbing onto anything else ends
			// editing.
			field = focus.equals("name") || focus.equals("entry") ? focus : "";
			return true;
		}
		// Enter
		if (event.key() == 40) {
			// In the entry field Enter adds the entry, in the name field it saves, and otherwise
			// it runs the focused hit's action.
			if (field.equals("entry")) {
				addEntry();
			} else if (field.equals("name")) {
				save();
			} else {
				hits.stream().filter(hit -> hit.key()
					.equals(focus)).findFirst().ifPresent(hit -> hit.action().run());
			}
			return true;
		}
		// Ctrl+V
		if (!field.isEmpty()
			&& event.hasControlDown() && event.key() == 25) {
			append(minecraft.keyboardHandler.getClipboard());
			return true;
		}
		// Backspace
		if (!field.isEmpty() && event.key() == 42) {
			String value = field.equals("name") ? name : entry;
			// Ctrl clears the whole field. Otherwise one code point is removed from the end, so a
			// surrogate pair is deleted together.
			value = event.hasControlDown() ? ""
				: value.isEmpty() ? ""
					: value.substring(0, value.offsetByCodePoints(value.length(), -1));
			if (field.equals("name")) {
				name = value;
			} else {
				entry = value;
			}
			return true;
		}
		// Up / Down arrows
		if (field.isEmpty() && (event.key() == 82
			|| event.key() == 81)) {
			// Only applies when no field is being edited, and moves the checklist by one 30-unit
			// row.
			scroll = Math.max(0, scroll + (event.key() == 82 ? -30 : 30));
			focus = "";
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void removed() {
		// Undoes the HUD hiding done in init.
		GlassUi.restoreHud(minecraft);
	}

	@Override
	public void onClose() {
		// With unsaved edits, closing only parks the screen change in pending; Save or Discard
		// then returns to the parent screen.
		guard(() -> minecraft.gui.setScreen(parent));
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
