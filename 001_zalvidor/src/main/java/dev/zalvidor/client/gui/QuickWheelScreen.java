/*
 * Shows an eight-slot radial menu whose slots come from QuickWheel.slot, each turned into a
 * labelled action that may be disabled. Selection follows the pointer angle from the centre, or
 * digit and arrow keys once a key is pressed. In held-key mode, releasing the key chooses;
 * otherwise a click or Enter does. finish returns to the parent screen and then runs the chosen
 * action, but only if the world, window focus and wheel state are unchanged since the menu opened.
 * The HUD is hidden while the menu is open and restored when it is removed.
 */
package dev.zalvidor.client.gui;

import com.mojang.blaze3d.platform.InputConstants;

import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.modules.utility.QuickWheel;
import dev.zalvidor.client.modules.visual.Shaders;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class QuickWheelScreen extends Screen implements GoonScreen {
    /**
     * run is skipped by finish when enabled is false. Disabled entries are also drawn greyed and
     * never highlighted.
     */
    private record Action(String label, boolean enabled, Runnable run) {}
    private final Screen parent;
    private final int heldKey;
    /**
     * The level captured at init. Both tick and finish compare it by identity to detect a world
     * change while the wheel is open.
     */
    private Object world;
    private List<Action> actions = List.of();
    private float scale;
    private float x, y;
    private int selected = -1;
    private boolean finished;
    /**
     * True after a key chose the slot. It stops the render pass from overwriting that choice with
     * the pointer until the mouse moves.
     */
    private boolean keyboard;

    public QuickWheelScreen(Screen parent, int heldKey) {
        super(Component.literal("Quick wheel"));
        this.parent = parent;
        this.heldKey = heldKey;
    }

    @Override protected void init() {
        GlassUi.hideHud(minecraft);
        // The scale is capped so the 430-unit window fits with margin in both dimensions, and kept
        // at least .01 so the divisions by scale stay finite.
        scale = Math.max(.01f, Math.min(Ui.menuScale(width, height), Math.min(width / 460f, height / 460f)));
        // Centres the 430 by 430 window in scaled coordinates. All hit tests subtract x and y plus
        // 215 to measure from the wheel's centre.
        x = (width / scale - 430) / 2; y = (height / scale - 430) / 2;
        world = minecraft.level;
        boolean playing = minecraft.player != null && minecraft.level != null;
        // Up to two starred modules, skipping the wheel module itself, to fill the Favorite 1 and
        // Favorite 2 slots.
        var favorites = ModuleManager.all().stream().filter(m -> m.isFavorite() && !m.id().equals("quick_wheel")).limit(2).toList();
        var next = new ArrayList<Action>();
        // Actions are built once at init, so the playing flag and favourites reflect the moment
        // the wheel opened.
        for (int i = 0; i < 8; i++) next.add(action(QuickWheel.slot(i), playing, favorites));
        actions = List.copyOf(next);
    }

    private Action action(String choice, boolean playing, List<dev.zalvidor.client.module.Module> favorites) {
        return switch (choice) {
            // Needs a player and level, so it is enabled only while playing. The current time in
            // milliseconds makes the name and creation stamp.
            case "Add waypoint" -> new Action(choice, playing, () -> {
                BlockPos p = minecraft.player.blockPosition();
                WaypointManager.add(new Waypoint("Wheel " + System.currentTimeMillis(), p.getX(), p.getY(), p.getZ(),
                        minecraft.level.dimension().identifier().toString(), WaypointManager.nextColor(), false, System.currentTimeMillis()));
            });
            case "Screenshot" -> new Action(choice, playing, QuickWheel::requestScreenshot);
            // Opened screens get this wheel's parent as their parent, so closing them skips back
            // past the wheel.
            case "Edit HUD" -> new Action(choice, true, () -> minecraft.gui.setScreen(new HudEditorScreen(parent)));
            case "Toggle shaders" -> {
                Optional<dev.zalvidor.client.module.Module> shaders = ModuleManager.all().stream().filter(m -> m.id().equals("shaders")).findFirst();
                // The shaders module is looked up once. The slot is disabled when shaders are
                // unavailable or the module is missing.
                yield new Action(choice, Shaders.available() && shaders.isPresent(), () -> shaders.ifPresent(m -> m.toggle()));
            }
            case "Sound Inspector" -> new Action("Sound inspector", true,
                    () -> minecraft.gui.setScreen(new SoundInspectorScreen(parent)));
            case "Stopwatch" -> new Action(choice, true, () -> minecraft.gui.setScreen(new StopwatchScreen(parent)));
            case "Timers" -> new Action(choice, true, () -> minecraft.gui.setScreen(new TimerScreen(parent)));
            case "Projects" -> new Action(choice, true, () -> minecraft.gui.setScreen(new ProjectScreen(parent)));
            case "Recovery" -> new Action(choice, playing, () -> minecraft.gui.setScreen(new RecoveryScreen(parent)));
            case "Measurements" -> new Action(choice, true, () -> minecraft.gui.setScreen(new MeasurementScreen(parent)));
            case "Expedition" -> new Action(choice, true, () -> minecraft.gui.setScreen(new ExpeditionScreen(parent)));
            case "Chat workspaces" -> new Action(choice, true, () -> minecraft.gui.setScreen(new ChatWorkspaceScreen(parent)));
            case "Screenshots" -> new Action(choice, true, () -> minecraft.gui.setScreen(new ScreenshotScreen(parent)));
            case "Cosmetics" -> new Action(choice, true,
                    () -> minecraft.gui.setScreen(new CosmeticsScreen(parent)));
            case "Performance Notebook" -> new Action("Performance", true,
                    () -> minecraft.gui.setScreen(new PerformanceNotebookScreen(parent)));
            case "Share HUD" -> new Action(choice, true,
                    () -> minecraft.gui.setScreen(new HudExchangeScreen(parent)));
            // A favourite slot with no matching starred module becomes a disabled "Star a module"
            // placeholder.
            case "Favorite 1", "Favorite 2" -> {
                int at = choice.equals("Favorite 1") ? 0 : 1;
                if (at >= favorites.size()) yield new Action("Star a module", false, () -> {});
                var m = favorites.get(at);
                yield new Action(m.name(), true, m::toggle);
            }
            // Any unrecognised slot name becomes a disabled "Empty" entry.
            default -> new Action("Empty", false, () -> {});
        };
    }

    /**
     * Returns -1 inside the 38-unit cancel ring or beyond 205 units. Adding pi/2 puts slot 0 at
     * the top, and adding pi/8 centres each 45-degree sector on its button. For example, dx=0,
     * dy=-100 gives atan2 -pi/2, shifted to pi/8, which is 0.5 sectors, so slot 0. dx=100, dy=0
     * gives 5pi/8, which is 2.5 sectors, so slot 2 on the right.
     */
    public static int sector(double dx, double dy) {
        double length = Math.hypot(dx, dy);
        if (length < 38 || length > 205) return -1;
        double angle = Math.atan2(dy, dx) + Math.PI / 2 + Math.PI / 8;
        return Math.floorMod((int) Math.floor(angle / (Math.PI / 4)), 8);
    }

    @Override public void mouseMoved(double mx, double my) {
        keyboard = false;
        // Any pointer movement hands control back to the mouse.
        selected = sector(mx / scale - x - 215, my / scale - y - 215);
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        // Recomputes the selection from the pointer every frame unless a key chose it.
        if (!keyboard) selected = sector(mx / scale - x - 215, my / scale - y - 215);
        g.pose().pushMatrix(); g.pose().scale(scale, scale);
        GlassUi.window(g, x, y, 430, 430, 1);
        GoonFont.draw(g, "Quick wheel", x + 18, y + 20, 14, GoonFont.Weight.BOLD, 0xfff4f5f7, false);
        for (int i = 0; i < actions.size(); i++) {
            // Buttons sit on a 145-unit circle, starting at the top and stepping 45 degrees
            // clockwise, the same order sector uses.
            Action a = actions.get(i); double angle = -Math.PI / 2 + i * Math.PI / 4; float cx = x + 215 + (float) Math.cos(angle) * 145, cy = y + 215 + (float) Math.sin(angle) * 145;
            boolean hot = i == selected && a.enabled;
            Shapes.panel(g, cx - 47, cy - 20, cx + 47, cy + 20, 6, hot ? 0xff25262b : 0xff1e1f23, hot ? Ui.accent() : 0xff26272b);
            String label = Ui.ellipsize(a.label, 82, 8, GoonFont.Weight.REGULAR);
            GoonFont.draw(g, "" + (i + 1), cx - 41, cy - 14, 6.5f, GoonFont.Weight.REGULAR, 0xff8b9099, false);
            GoonFont.draw(g, label, cx - GoonFont.width(label, 8, GoonFont.Weight.REGULAR) / 2, cy - 1, 8, GoonFont.Weight.REGULAR, a.enabled ? 0xfff4f5f7 : 0xff5d6169, false);
        }
        Shapes.circle(g, x + 215, y + 215, 29, 0xff2c2e33);
        GoonFont.draw(g, "Cancel", x + 201, y + 212, 8, GoonFont.Weight.REGULAR, 0xff8b9099, false);
        // A negative heldKey means the wheel was opened without a held key, so it is driven by
        // clicks or keys instead of release.
        GoonFont.draw(g, heldKey < 0 ? "Click a choice · 1–8 / arrows · Enter · Esc cancels" : "Hold key · point · release to choose · Esc cancels",
                x + 18, y + 400, 8, GoonFont.Weight.REGULAR, 0xfff4f5f7, false);
        g.pose().popMatrix();
    }

    @Override public void tick() {
        if (finished) return;
        // The wheel stays open only while the window is focused, the level is the one captured at
        // init, and, in held-key mode, QuickWheel still reports active. Otherwise it cancels.
        if (minecraft.isWindowActive() && minecraft.level == world && (heldKey < 0 || QuickWheel.active())) {
            // Polling the key here also catches a release that keyReleased did not receive.
            if (heldKey >= 0 && !InputConstants.isKeyDown(heldKey)) finish();
            return;
        }
        cancel();
    }

    private void finish() {
        // The guard stops a second finish, for example from both a key release and tick, from
        // running an action twice.
        if (finished) return;
        finished = true;
        // The selection is captured before switching screens, and the parent is restored before
        // the action runs, so an action that opens a screen replaces the parent rather than being
        // replaced by it.
        int choice = selected;
        minecraft.gui.setScreen(parent);
        // Conditions are checked again at the moment of choosing, so a stale, out-of-range or
        // disabled choice does nothing.
        if ((heldKey < 0 || QuickWheel.active()) && choice >= 0 && choice < actions.size()
                && actions.get(choice).enabled && minecraft.level == world && minecraft.isWindowActive())
            actions.get(choice).run.run();
    }

    private void cancel() { finished = true; minecraft.gui.setScreen(parent); }
    @Override public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
        // Only button index 1 chooses, using the click position. Every click is consumed either
        // way.
        if (e.button() == 1) { selected = sector(e.x() / scale - x - 215, e.y() / scale - y - 215); finish(); }
        return true;
    }
    @Override public boolean keyPressed(KeyEvent e) {
        // Scancodes: 41 Escape, 30-37 digits 1-8, 79-82 arrows (80 left, 82 up), 40 Enter
        if (e.key() == 41) { cancel(); return true; }
        // Scancode 30 selects slot 0, which is drawn with the number 1.
        if (e.key() >= 30 && e.key() <= 37) { selected = e.key() - 30; keyboard = true; return true; }
        if (e.key() == 82 || e.key() == 80 || e.key() == 81 || e.key() == 79) {
            // Steps one slot with wrap-around. From no selection (-1), a -1 step lands on slot 6
            // and a +1 step on slot 0.
            selected = Math.floorMod(selected + ((e.key() == 82 || e.key() == 80) ? -1 : 1), 8);
            keyboard = true; return true;
        }
        // Every key is consumed, so unhandled keys do not reach the game while the wheel is open.
        if (e.key() == 40) finish();
        return true;
    }
    @Override public boolean keyReleased(KeyEvent e) {
        // In held-key mode, releasing the opening key chooses the current slot.
        if (heldKey >= 0 && e.key() == heldKey) { finish(); return true; }
        return false;
    }
    /**
     * Closing the screen goes through cancel, so no action runs.
     */
    @Override public void onClose() { cancel(); }
    /**
     * Undoes the HUD hiding done in init, whichever path closed the wheel.
     */
    @Override public void removed() { GlassUi.restoreHud(minecraft); }
    /**
     * The game keeps running while the wheel is open, which is why tick watches for level changes.
     */
    @Override public boolean isPauseScreen() { return false; }
}
