/*
 * Shows HUD rows for one saved expedition plan, comparing carried counts with each supply's target
 * and optionally listing stock last seen in chests. The watched plan id is kept in a lazily
 * created SupplyWatchState stored as supply-watch.json in the config directory; watch, stop and
 * the reload button change or re-read that selection and reset the cached state. sync does the
 * real work: at most every half second, or at once when the level changes, it rebuilds rows from a
 * captured inventory and remembered chest contents, may post a low-supply notice, and stores
 * finished lines in display. collect only copies display, so the HUD changes only after sync runs.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.expedition.ExpeditionInventory;
import dev.zalvidor.client.expedition.ExpeditionPlan;
import dev.zalvidor.client.expedition.ExpeditionStore;
import dev.zalvidor.client.expedition.SupplySnapshot;
import dev.zalvidor.client.expedition.SupplyWatchState;
import dev.zalvidor.client.gui.ExpeditionScreen;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.modules.hud.FeedbackHud;
import dev.zalvidor.client.tracker.ContainerBookmarks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Opt-in HUD rows for a saved Expedition list; the watched plan is selected in a local file. */
public final class SupplyWatch extends TextHudModule {
    /**
     * Set by the constructor so the static entry points reach the live module; while it is null,
     * watching and watch return false and sync does nothing.
     */
    private static SupplyWatch instance;
    private static SupplyWatchState state;
    private final BooleanSetting lowOnly = add(new BooleanSetting("low_only", "Only show supplies below target", true));
    private final BooleanSetting remembered = add(new BooleanSetting("remembered", "Show last-seen chest stock separately", true));
    private final BooleanSetting alerts = add(new BooleanSetting("alerts", "Notify when a ready supply runs low", false));
    private final NumberSetting maxRows = add(new NumberSetting("max_rows", "Maximum supplies shown", 4, 1, 8, 1));
    /**
     * Level seen on the last refresh, compared by identity; a different level skips the
     * half-second wait and starts a baseline refresh.
     */
    private Object world;
    private ExpeditionPlan plan;
    /**
     * System.nanoTime deadline for the next refresh; reset also clears world, which forces the
     * next sync to refresh anyway.
     */
    private long nextRefresh;
    /**
     * Bookmark revision that memory was built from; MIN_VALUE marks memory as never built.
     */
    private long memoryRevision = Long.MIN_VALUE;
    private Map<String, SupplySnapshot.Remembered> memory = Map.of();
    /**
     * Rows from the previous refresh, which crossedLow compares against to find items that newly
     * dropped below target.
     */
    private List<SupplySnapshot.Row> rows = List.of();
    private List<TextHudModule.Line> display = List.of();
    private final Map<String, String> names = new HashMap<>();
    private int low;
    /**
     * Whether alerts were on at the previous refresh; switching alerts on skips notices for that
     * one refresh.
     */
    private boolean previousAlerts;

    public SupplyWatch() {
        super("supply_watch", "Supply Watch", "Track a saved Expedition list; carried and last-seen chest stock stay separate", Category.INVENTORY, false, HudPosition.rightMiddle(2, 12));
        instance = this;
        add(new ButtonSetting("open_plan", "Choose supplies in Expedition Planner", "Open planner", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new ExpeditionScreen(mc.gui.screen()));
        }));
        add(new ButtonSetting("stop_watch", "Forget the watched plan and disable this HUD", "Stop watch", SupplyWatch::stop));
        // The reset after reloading drops cached rows so the next sync rebuilds against the
        // re-read selection.
        add(new ButtonSetting("reload_watch", "Re-read the local watch selection", "Re-read", () -> {
            selection().reload();
            instance.reset();
        }));
    }

    /**
     * Created on first use and then shared by every static entry point.
     */
    private static SupplyWatchState selection() {
        if (state == null) state = new SupplyWatchState(ConfigManager.dir().resolve("supply-watch.json"));
        return state;
    }

    public static String selected() {
        return selection().selected();
    }

    public static String error() {
        return selection().error();
    }

    public static boolean watching(String id) {
        return instance != null && instance.isEnabled() && selected().equals(id);
    }

    public static boolean watch(String id) {
        // Refuses when there is no module, the plan id is unknown, the plan has no supplies, the
        // plans store is read-only or the selection cannot be saved; on success it syncs at once
        // so rows appear without waiting.
        ExpeditionPlan saved = ExpeditionPlanner.store().plans().stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
        if (instance == null || saved == null || saved.supplies().isEmpty() || !ExpeditionPlanner.store().writable() || !selection().select(id)) return false;
        instance.reset();
        instance.setEnabled(true);
        sync(Minecraft.getInstance());
        return true;
    }

    public static boolean stop() {
        // If the empty selection cannot be stored, nothing else changes and false is returned.
        if (!selection().select("")) return false;
        if (instance != null) {
            // Without a watched plan the HUD has nothing to show, so it is disabled as well.
            instance.setEnabled(false);
            instance.reset();
        }
        return true;
    }

    /**
     * Clearing memoryRevision makes the next refresh rebuild the chest memory too.
     */
    private void reset() {
        world = null;
        plan = null;
        nextRefresh = 0L;
        rows = List.of();
        display = List.of();
        names.clear();
        low = 0;
        memory = Map.of();
        memoryRevision = Long.MIN_VALUE;
        previousAlerts = false;
    }

    @Override
    protected void onDisable() {
        reset();
    }

    public static void sync(Minecraft mc) {
        if (instance == null) return;
        SupplyWatch self = instance;
        // Clears cached state only once, when something is still cached, then keeps returning
        // early.
        if (!self.isEnabled() || mc.player == null || mc.level == null) {
            if (self.world != null || self.plan != null) self.reset();
            return;
        }
        // While paused the last display stays frozen.
        if (mc.isPaused()) return;
        long now = System.nanoTime();
        // Called every frame, this refreshes at most twice a second while the level stays the
        // same.
        if (now < self.nextRefresh && self.world == mc.level) return;
        self.nextRefresh = now + 500_000_000L;
        ExpeditionStore store = ExpeditionPlanner.store();
        ExpeditionPlan current = store.writable() ? store.plans().stream().filter(p -> p.id().equals(selected())).findFirst().orElse(null) : null;
        // A baseline refresh, after a level or plan change, empties the old rows so crossedLow
        // compares against nothing, and !baseline below suppresses the notice.
        boolean baseline = self.world != mc.level || !Objects.equals(self.plan, current);
        if (baseline) {
            self.rows = List.of();
            self.names.clear();
        }
        self.world = mc.level;
        self.plan = current;
        if (current == null || !selection().writable()) {
            self.rows = List.of();
            self.low = 0;
            // The note is picked in this order: watch file error, unwritable plans file, no
            // selection, then a selection whose plan no longer exists.
            String note = !error().isEmpty() ? "Watch file needs attention"
                    : !store.writable() ? "Plans file needs attention" : selected().isEmpty() ? "Choose a saved plan" : "Watched plan was removed";
            self.display = List.of(new TextHudModule.Line("Watch", note));
            return;
        }
        long revision = ContainerBookmarks.revision();
        // Chest memory is rebuilt only when the bookmark revision changes, not on every refresh.
        if (revision != self.memoryRevision) {
            self.memory = SupplySnapshot.remembered(ContainerBookmarks.all());
            self.memoryRevision = revision;
        }
        List<SupplySnapshot.Row> next = SupplySnapshot.rows(current, ExpeditionInventory.capture(mc), self.memory);
        Set<String> crossed = SupplySnapshot.crossedLow(self.rows, next);
        // A notice needs a non-baseline refresh, alerts on now and at the previous refresh, no
        // open screen or overlay, an active window, a living player and at least one crossing.
        if (!baseline && self.previousAlerts && self.alerts.isOn() && mc.gui.screen() == null && mc.gui.overlay() == null
                && mc.isWindowActive() && !mc.player.isDeadOrDying() && !crossed.isEmpty()) {
            // Names at most two known items; with three crossed items this posts "A, B + more".
            var labels = next.stream().filter(r -> crossed.contains(r.item()) && self.known(r.item())).limit(2).map(r -> self.name(r.item())).toList();
            if (!labels.isEmpty()) FeedbackHud.post("supply-watch", "Supplies running low",
                    String.join(", ", labels) + (crossed.size() > labels.size() ? " + more" : ""), false);
        }
        self.previousAlerts = self.alerts.isOn();
        self.rows = next;
        // Unknown item ids never count as low.
        self.low = (int) next.stream().filter(r -> self.known(r.item()) && r.low()).count();
        ArrayList<TextHudModule.Line> lines = new ArrayList<>();
        lines.add(new TextHudModule.Line("Plan", clipped(current.name(), 24)));
        int shown = 0, eligible = 0;
        for (SupplySnapshot.Row row : next) {
            // With lowOnly on, known items at target are hidden, but unknown items still show as
            // unavailable.
            if (self.lowOnly.isOn() && self.known(row.item()) && !row.low()) continue;
            eligible++;
            // Rows past maxRows are still counted as eligible; six eligible rows with a maximum of
            // 4 show four and then "+2 supplies".
            if (shown >= self.maxRows.intValue()) continue;
            shown++;
            lines.add(new TextHudModule.Line(clipped(self.name(row.item()), 24), self.known(row.item())
                    ? row.carried() + " / " + row.target() : "Item unavailable", row.low() && self.known(row.item()) ? 0xFFF5B83D : 0xFFF4F5F7));
            // Chest lines follow their supply row and do not count toward maxRows.
            if (self.remembered.isOn() && row.remembered() > 0) lines.add(new TextHudModule.Line("Chest seen",
                    row.remembered() + " · " + age(row.oldestSeen(), System.currentTimeMillis()) + " old", 0xFF8B9099));
        }
        if (eligible > shown) lines.add(new TextHudModule.Line("More", "+" + (eligible - shown) + " supplies; open planner"));
        if (eligible == 0) lines.add(new TextHudModule.Line("Carried", next.isEmpty() ? "No item targets in this plan" : "All targets ready", 0xFF4ADE80));
        self.display = List.copyOf(lines);
    }

    private boolean known(String id) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).isPresent();
    }

    /**
     * Falls back to the raw id for unknown items; the cache is cleared on a baseline refresh and
     * on reset.
     */
    private String name(String id) {
        return names.computeIfAbsent(id, key -> BuiltInRegistries.ITEM.getOptional(Identifier.parse(key))
                .map(item -> item.getName(item.getDefaultInstance()).getString()).orElse(key));
    }

    /**
     * Counts code points; with max 24, a 30-character name keeps 23 code points plus the ellipsis.
     */
    private static String clipped(String text, int max) {
        return text.codePointCount(0, text.length()) <= max ? text : text.substring(0, text.offsetByCodePoints(0, max - 1)) + "…";
    }

    /**
     * Negative gaps count as zero and divisions truncate: 90 s gives "1m" and 7,200,000 ms gives
     * "2h".
     */
    public static String age(long seen, long now) {
        long seconds = Math.max(0L, now - seen) / 1000L;
        if (seconds < 60L) return "<1m";
        if (seconds < 3600L) return seconds / 60L + "m";
        if (seconds < 86400L) return seconds / 3600L + "h";
        return seconds / 86400L + "d";
    }

    @Override
    protected String countLabel() {
        return "Low";
    }

    @Override
    protected int count(List<TextHudModule.Line> lines) {
        return low;
    }

    @Override
    protected void collect(Minecraft mc, List<TextHudModule.Line> lines, boolean editing) {
        if (mc.player == null || mc.level == null) {
            if (editing) lines.add(new TextHudModule.Line("Preview", "Choose a saved Expedition plan"));
            return;
        }
        lines.addAll(display);
        if (lines.isEmpty() && editing) lines.add(new TextHudModule.Line("Watch", "Choose a saved plan"));
    }
}
