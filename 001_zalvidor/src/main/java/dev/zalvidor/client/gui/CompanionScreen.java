/*
 * Base for a scaled, centred companion panel whose subclasses draw their controls inside content()
 * each frame. Every frame clears and rebuilds the clickable hit areas and editable fields, so
 * input handling only sees the controls drawn last. Mouse clicks, Tab, Enter and Space all act on
 * those hits through a single focus key. Typing and pasting go to the focused field's getter and
 * setter. Row data from a ToolStore is cached until the store's revision changes.
 */
package dev.zalvidor.client.gui;

import com.google.gson.JsonObject;

import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.tools.ToolStore;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class CompanionScreen extends Screen implements GoonScreen {
    protected record Hit(String key, float x, float y, float w, float h, Runnable action) {}
    private record Snapshot(long revision, List<JsonObject> rows) {}
    /**
     * Keyed by store identity rather than equals, so each store instance keeps its own cached
     * rows.
     */
    private final Map<ToolStore, Snapshot> snapshots = new IdentityHashMap<>();
    // Cached per store and rebuilt only when the store's revision changes,
    // so rendering doesn't re-read the rows on every frame.
    protected final List<JsonObject> snapshot(ToolStore store) {
        Snapshot cached = snapshots.get(store);
        if (cached == null || cached.revision() != store.revision()) {
            cached = new Snapshot(store.revision(), store.rows());
            snapshots.put(store, cached);
        }
        return cached.rows();
    }
    private record Edit(Supplier<String> get, Consumer<String> set, int limit) {}
    protected final Screen parent;
    protected final List<Hit> hits = new ArrayList<>();
    /**
     * Filled by input() during rendering and cleared at the start of every frame, so only fields
     * drawn last frame accept keys.
     */
    private final Map<String, Edit> edits = new LinkedHashMap<>();
    protected float scale;
    protected float x, y;
    protected float w = 660, h = 410;
    protected float scroll;
    /**
     * An empty string means nothing is focused; it also never matches a hit unless a subclass uses
     * an empty key.
     */
    protected String focus = "";
    protected String status = "";
    private float listX, listY, listW, listH, maxScroll;

    protected CompanionScreen(String title, Screen parent) { super(Component.literal(title)); this.parent = parent; }

    @Override protected void init() {
        GlassUi.hideHud(minecraft);
        // The panel is 660x410 units, so it fits in 690x440 with a 15-unit margin. For example, a
        // 1380x880 window gives 2.0 from both ratios, and the result is then capped by the menu
        // scale and kept at or above 0.01.
        scale = Math.max(0.01F, Math.min(Ui.menuScale(width, height), Math.min(width / 690.0F, height / 440.0F)));
        // This centres the panel in scaled units. At width 1380 and scale 2, x = (690 - 660) / 2 =
        // 15.
        x = (width / scale - w) / 2; y = (height / scale - h) / 2;
    }

    protected void text(GuiGraphicsExtractor g, String s, float xx, float yy, float size, int color) {
        GoonFont.draw(g, s, xx, yy, size, GoonFont.Weight.REGULAR, color, false);
    }

    protected String fit(String s, float width) { return Ui.ellipsize(s, width, 8, GoonFont.Weight.REGULAR); }

    protected void button(GuiGraphicsExtractor g, String key, String label, float xx, float yy, float ww,
                          int mx, int my, boolean enabled, Runnable action) {
        boolean hot = enabled && Ui.inside(mx, my, xx, yy, xx + ww, yy + 25);
        Shapes.panel(g, xx, yy, xx + ww, yy + 25, 5, hot ? 0xFF25262B : 0xFF1E1F23, focus.equals(key) ? Ui.accent() : 0xFF26272B);
        text(g, fit(label, ww - 12), xx + 7, yy + 9, 8, enabled ? 0xFFF4F5F7 : 0xFF5D6169);
        // Disabled buttons register no hit, so they can't be clicked, tabbed to or activated.
        // Their action is wrapped so failures only set the status text.
        if (enabled) hits.add(new Hit(key, xx, yy, ww, 25, () -> attempt(action)));
    }

    protected void input(GuiGraphicsExtractor g, String key, String hint, float xx, float yy, float ww,
                         int mx, int my, int limit, Supplier<String> get, Consumer<String> set) {
        edits.put(key, new Edit(get, set, limit));
        // The field is a no-op button; clicking it just moves focus here, which routes typed
        // characters to its setter.
        button(g, key, get.get().isEmpty() ? hint : get.get(), xx, yy, ww, mx, my, true, () -> {});
    }

    /**
     * An IllegalArgumentException's message becomes the status. Other runtime exceptions give a
     * generic message, and errors that are not runtime exceptions propagate.
     */
    protected void attempt(Runnable action) {
        try { action.run(); }
        catch (IllegalArgumentException e) { status = e.getMessage(); }
        catch (RuntimeException ignored) { status = "Action failed. Existing data retained; try again."; }
    }

    protected void beginList(GuiGraphicsExtractor g, float xx, float yy, float ww, float hh, int count, int rowHeight) {
        listX = xx; listY = yy; listW = ww; listH = hh;
        // With 20 rows of 30 in a 300-high list, maxScroll is 600 - 300 = 300. Clamping keeps
        // scroll valid if the row count shrinks.
        maxScroll = Math.max(0, count * rowHeight - hh);
        scroll = Math.clamp(scroll, 0, maxScroll);
        g.enableScissor((int) xx, (int) yy, (int) (xx + ww), (int) (yy + hh));
    }
    /**
     * Only rows lying wholly inside the list bounds count as visible.
     */
    protected boolean rowVisible(float yy, float hh) { return yy >= listY && yy + hh <= listY + listH; }
    protected void endList(GuiGraphicsExtractor g) {
        g.disableScissor();
        if (maxScroll > 0) {
            // The thumb is sized by the visible fraction. With listH 300 and maxScroll 300, it is
            // 300 * 300 / 600 = 150, and never below 16.
            float thumb = Math.max(16, listH * listH / (listH + maxScroll));
            float yy = listY + (listH - thumb) * scroll / maxScroll;
            Shapes.roundRect(g, listX + listW - 2, yy, listX + listW, yy + thumb, 1, 0xFF383A40);
        }
    }

    protected abstract void content(GuiGraphicsExtractor g, int mx, int my);

    @Override public final void extractRenderState(GuiGraphicsExtractor g, int rx, int ry, float dt) {
        hits.clear(); edits.clear();
        // Everything drawn here uses unscaled panel units, so mouse coordinates are divided by
        // scale before use.
        g.pose().pushMatrix(); g.pose().scale(scale, scale);
        GlassUi.panel(g, x, y, w, h, 1);
        text(g, getTitle().getString(), x + 18, y + 20, 15, 0xFFF4F5F7);
        // The Back button is drawn first, so it is the first hit in Tab order.
        button(g, "back", "Back", x + w - 78, y + 14, 60, (int) (rx / scale), (int) (ry / scale), true, this::onClose);
        content(g, (int) (rx / scale), (int) (ry / scale));
        text(g, fit(status, w - 36), x + 18, y + h - 24, 8, 0xFFD4D2DC);
        g.pose().popMatrix();
        super.extractRenderState(g, rx, ry, dt);
    }
    @Override public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
        // Only button 1 reaches the hits; other buttons are consumed without effect.
        if (e.button() != 1) return true;
        // The loop walks a copy so an action that changes the hits list can't disturb it. The
        // first hit in draw order wins, and focus is set before its action runs.
        for (Hit hit : List.copyOf(hits)) if (Ui.inside(e.x() / scale, e.y() / scale, hit.x, hit.y, hit.x + hit.w, hit.y + hit.h)) {
            focus = hit.key; hit.action.run(); return true;
        }
        focus = ""; return true;
    }
    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (Ui.inside(mx / scale, my / scale, listX, listY, listX + listW, listY + listH)) {
            // Each scroll step moves 30 units; subtracting dy makes a positive scroll move the
            // list up.
            scroll = Math.clamp(scroll - (float) dy * 30, 0, maxScroll); return true;
        }
        return false;
    }
    @Override public boolean charTyped(CharacterEvent e) {
        Edit edit = edits.get(focus); if (edit == null) return false;
        // Ignore control characters and respect the field's length limit.
        String s = e.codepointAsString();
        if (s.codePoints().noneMatch(Character::isISOControl) && edit.get.get().length() + s.length() <= edit.limit)
            edit.set.accept(edit.get.get() + s);
        return true;
    }
    // Key codes are scancodes: 41 Escape, 43 Tab, 42 Backspace, 25 V, 40 Enter, 44 Space, 82 Up, 81 Down.
    @Override public boolean keyPressed(KeyEvent e) {
        if (e.key() == 41) { onClose(); return true; }
        if (e.key() == 43 && !hits.isEmpty()) {
            int at = -1; for (int i = 0; i < hits.size(); i++) if (hits.get(i).key.equals(focus)) at = i;
            // With no focus, at is -1. With 3 hits, Tab picks index 0 and Shift-Tab picks
            // floorMod(-2, 3) = 1.
            focus = hits.get(Math.floorMod(at + (e.hasShiftDown() ? -1 : 1), hits.size())).key; return true;
        }
        Edit edit = edits.get(focus);
        if (edit != null) {
            String value = edit.get.get();
            if (e.key() == 42) {
                // Backspace drops the last code point, so a surrogate pair goes as one.
                // Ctrl+Backspace clears the field.
                edit.set.accept(e.hasControlDown() ? "" : value.isEmpty() ? "" : value.substring(0, value.offsetByCodePoints(value.length(), -1)));
                return true;
            }
            if (e.hasControlDown() && e.key() == 25) {
                String pasted = minecraft.keyboardHandler.getClipboard();
                // A paste replaces the whole value, and it is ignored if it is over the limit or
                // holds control characters.
                if (pasted.length() <= edit.limit && pasted.codePoints().noneMatch(Character::isISOControl)) edit.set.accept(pasted);
                return true;
            }
            // Space is consumed here so it doesn't press the focused field; the space character
            // itself arrives through charTyped.
            if (e.key() == 44) return true;
        }
        if (e.key() == 40 || (edit == null && e.key() == 44)) {
            // This runs the first hit whose key matches focus, through the same wrapped action a
            // click would use.
            hits.stream().filter(hit -> hit.key.equals(focus)).findFirst().ifPresent(hit -> hit.action.run());
            return true;
        }
        if (e.key() == 82 || e.key() == 81) {
            scroll = Math.clamp(scroll + (e.key() == 82 ? -30 : 30), 0, maxScroll);
            return true;
        }
        return super.keyPressed(e);
    }
    /**
     * This brings back the HUD that init() hid.
     */
    @Override public void removed() { GlassUi.restoreHud(minecraft); }
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
