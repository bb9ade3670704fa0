/*
 * Shows a farm-session report taken from FarmReports as a summary, a scrollable item table and
 * four action buttons. The report is captured once at construction and replaced only by Refresh.
 * Each frame rebuilds the hits list from the enabled buttons, and both mouse clicks and keyboard
 * focus index into it. init hides the HUD and removed restores it, so the two must stay paired.
 */
package dev.zalvidor.client.gui;

import com.mojang.blaze3d.Blaze3D;

import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.tracker.FarmReports;
import dev.zalvidor.client.tracker.SessionStats;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Keyboard-navigable session report review/export screen. */
public final class FarmReportScreen extends Screen implements GoonScreen {
    private record Hit(float x1, float y1, float x2, float y2, Runnable run) {}

    private final Screen parent;
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Index into hits, with -1 meaning nothing is focused; it names a position, so the button it
     * points at shifts if the set of enabled buttons changes.
     */
    private int focus = -1;
    /**
     * Null when no session exists, which disables export and copy and shows a hint in place of the
     * table.
     */
    private FarmReports.Snapshot report;
    private String status = "Export saves a CSV and a readable summary on this device.";
    private boolean error;
    private float s, x, y, w, h, top, bottom;
    /**
     * Pixels scrolled in the item table, clamped each frame to the range 0 to rows * 21 minus the
     * viewport.
     */
    private float scroll;

    public FarmReportScreen(Screen parent) {
        super(Component.literal("Farm report"));
        this.parent = parent;
        report = FarmReports.snapshot();
    }

    @Override protected void init() {
        GlassUi.hideHud(minecraft);
        // The menu scale is capped so a 600 by 410 area fits, and floored at .01 so later
        // divisions by s never use zero. For example, a 1200 by 820 window caps it at 2.
        s = Math.max(.01f, Math.min(Ui.menuScale(width, height), Math.min(width / 600f, height / 410f)));
        float sw = width / s, sh = height / s;
        // The panel keeps a 14-unit margin per side on small screens.
        w = Math.min(580, sw - 28); h = Math.min(370, sh - 28);
        // The table viewport runs from 135 units below the top to 100 above the bottom; with h 370
        // that is 135 units.
        x = (sw - w) / 2; y = (sh - h) / 2; top = y + 135; bottom = y + h - 100;
    }

    /**
     * DIM is only a marker: text() swaps it for a lighter grey when drawing.
     */
    private static final int DIM = 0xFF8B9099;
    private static void text(GuiGraphicsExtractor g, String t, float px, float py, float pt,
            boolean bold, int color) {
        GoonFont.draw(g, t, px, py, pt, bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR,
                color == DIM ? 0xFFD4D2DC : color, false);
    }
    private static String shorten(String t, float width, float pt, boolean bold) {
        return Ui.ellipsize(t, width, pt, bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR);
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        hits.clear(); int ax = (int) (mx / s), ay = (int) (my / s);
        g.pose().pushMatrix(); g.pose().scale(s, s);
        GlassUi.panel(g, x, y, w, h, 1f);
        text(g, "Farm session report", x + 18, y + 17, 15, true, 0xFFF4F5F7);
        button(g, "Done", x + w - 70, y + 15, 52, ax, ay, true, this::onClose);

        if (report == null) {
            text(g, "Join a world to start counting. Reset the Loot Tracker when your farm session starts.", x + 18, y + 51, 8.2f, false, DIM);
        } else {
            text(g, shorten(report.world() + " · " + SessionStats.formatDuration(report.elapsedMs())
                    + (report.finished() ? " · ended" : " · snapshot"), w - 36, 9, true), x + 18, y + 50, 9, true, 0xFFF4F5F7);
            text(g, report.total() + " items picked up  ·  " + report.xp() + " XP  ·  " + report.kills() + " credited kills",
                    x + 18, y + 72, 8.2f, false, DIM);
            text(g, FarmReports.rate(report.xp(), report.rateBasisMs()) + " XP/hour  ·  Rates use at least 60 seconds",
                    x + 18, y + 90, 8.2f, false, DIM);
            text(g, "Item", x + 18, y + 117, 8.2f, true, 0xFFF4F5F7);
            text(g, "Collected", x + w - 163, y + 117, 8.2f, true, 0xFFF4F5F7);
            text(g, "Per hour", x + w - 82, y + 117, 8.2f, true, 0xFFF4F5F7);
            Shapes.rect(g, x + 18, top - 3, x + w - 18, top - 2.5f, 0xFF26272B);
            // Re-clamped here because refresh or resize can shrink the content. For example, 10
            // rows need 210 units; in a 135 viewport the maximum scroll is 75.
            scroll = Math.max(0, Math.min(scroll, Math.max(0, report.items().size() * 21 - (bottom - top))));
            g.enableScissor((int) (x + 17), (int) top, (int) (x + w - 17), (int) bottom);
            for (int i = 0; i < report.items().size(); i++) {
                FarmReports.ItemRow row = report.items().get(i); float ry = top + i * 21 - scroll;
                // Rows entirely outside the viewport are skipped; the scissor clips the partly
                // visible ones.
                if (ry + 21 <= top || ry >= bottom) continue;
                text(g, shorten(row.name(), w - 210, 8.2f, false), x + 18, ry + 5, 8.2f, false, 0xFFF4F5F7);
                text(g, Long.toString(row.count()), x + w - 163, ry + 5, 8.2f, true, 0xFFF4F5F7);
                text(g, Long.toString(row.perHour()), x + w - 82, ry + 5, 8.2f, false, DIM);
            }
            if (report.items().isEmpty()) text(g, "No item pickups counted in this session.", x + 18, top + 6, 8.2f, false, DIM);
            g.disableScissor();
            float overflow = Math.max(0, report.items().size() * 21 - (bottom - top));
            if (overflow > 0) {
                float viewport = bottom - top;
                // Thumb length is viewport squared over total content, with a floor of 16. For
                // example, 135 * 135 / 210 gives about 86.8, and it moves over the remaining 48.2
                // in step with scroll / overflow.
                float thumb = Math.max(16, viewport * viewport / (viewport + overflow));
                float thumbY = top + (viewport - thumb) * scroll / overflow;
                Shapes.roundRect(g, x + w - 17, thumbY, x + w - 15, thumbY + thumb, 1, 0xFF383A40);
            }
        }
        text(g, "Counts include local pickups and observed XP. Time includes menus/pauses.", x + 18, y + h - 88, 7.4f, false, DIM);

        // Four equal buttons with three 5-unit gaps: w minus 36 of margins minus 15 of gaps, split
        // four ways, gives 132.25 each at w 580.
        float bw = (w - 51) / 4f, by = y + h - 65;
        button(g, "Refresh", x + 18, by, bw, ax, ay, true, () -> { report = FarmReports.snapshot(); scroll = 0; status = "Report refreshed."; error = false; });
        button(g, "Export CSV + summary", x + 23 + bw, by, bw, ax, ay, report != null, () -> {
            // Failures are reported in the status line rather than thrown; the error flag switches
            // it to the warning colour.
            try { var saved = FarmReports.export(report); status = "Saved " + saved.csv().getFileName() + " and summary."; error = false; }
            catch (Exception exception) { status = "Couldn't save reports. Check the game folder is writable."; error = true; }
        });
        button(g, "Copy summary", x + 28 + 2 * bw, by, bw, ax, ay, report != null, () -> { minecraft.keyboardHandler.setClipboard(FarmReports.share(report)); status = "Session summary copied."; error = false; });
        button(g, "Open folder", x + 33 + 3 * bw, by, bw, ax, ay, true, () -> {
            try { Files.createDirectories(FarmReports.folder()); Blaze3D.openPath(FarmReports.folder()); }
            catch (Exception exception) { status = "Couldn't open the reports folder."; error = true; }
        });
        text(g, shorten(status, w - 36, 7.6f, false), x + 18, y + h - 29, 7.6f, false, error ? 0xFFF5B83D : DIM);
        // Focus is drawn only while it still indexes a current hit.
        if (focus >= 0 && focus < hits.size()) {
            Hit hit = hits.get(focus); Shapes.outline(g, hit.x1 - 1, hit.y1 - 1, hit.x2 + 1, hit.y2 + 1, 5, Ui.accent());
        }
        // The base screen's widgets are drawn after the pose is popped, so they are not scaled.
        g.pose().popMatrix(); super.extractRenderState(g, mx, my, dt);
    }

    private void button(GuiGraphicsExtractor g, String label, float bx, float by, float bw, int mx, int my, boolean enabled, Runnable run) {
        // The pointer is already in layout units, and disabled buttons never show hover.
        boolean hover = enabled && Ui.inside(mx, my, bx, by, bx + bw, by + 24);
        Shapes.panel(g, bx, by, bx + bw, by + 24, 5, hover ? 0xFF25262B : 0xFF1E1F23, 0xFF26272B);
        String shown = shorten(label, bw - 10, 7.3f, true);
        text(g, shown, bx + (bw - GoonFont.width(shown, 7.3f, GoonFont.Weight.BOLD)) / 2, by + 8, 7.3f, true,
                enabled ? 0xFFF4F5F7 : 0xFF5D6169);
        if (enabled) hits.add(new Hit(bx, by, bx + bw, by + 24, run));
    }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // Every click is consumed, including those with other buttons and those that hit nothing,
        // so the base screen never sees them.
        if (e.button() != 1) return true;
        // A click also moves keyboard focus to the button it hit.
        for (int i = 0; i < hits.size(); i++) { Hit hit = hits.get(i); if (Ui.inside(e.x() / s, e.y() / s, hit.x1(), hit.y1(), hit.x2(), hit.y2())) { focus = i; hit.run().run(); return true; } }
        return true;
    }

    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (report != null && Ui.inside(mx / s, my / s, x + 18, top, x + w - 18, bottom)) {
            // Each scroll unit moves the table by 30 units, and a positive dy scrolls up.
            scroll = Math.max(0, Math.min(Math.max(0, report.items().size() * 21 - (bottom - top)), scroll - (float) dy * 30));
            return true;
        }
        return false;
    }

    @Override public boolean keyPressed(KeyEvent event) {
        // Key code 41 closes; key code 43 cycles focus, reversed with shift; key code 40 runs the
        // focused action.
        if (event.key() == 41) { onClose(); return true; }
        // floorMod wraps in both directions: with no focus (-1) forward gives 0, and reverse gives
        // size - 2.
        if (event.key() == 43 && !hits.isEmpty()) { focus = Math.floorMod(focus + (event.hasShiftDown() ? -1 : 1), hits.size()); return true; }
        if (event.key() == 40 && focus >= 0 && focus < hits.size()) { hits.get(focus).run().run(); return true; }
        return super.keyPressed(event);
    }

    @Override public void removed() { GlassUi.restoreHud(minecraft); }
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
