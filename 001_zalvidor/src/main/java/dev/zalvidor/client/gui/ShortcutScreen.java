/*
 * Shows every control that ShortcutIndex.collect returns as a searchable, filterable, scrollable
 * list, and lets the user rebind or clear module shortcuts through ModuleBindings. Other controls
 * hand off to the vanilla KeyBindsScreen. Each frame, extractRenderState draws in a coordinate
 * space scaled by s and re-registers every clickable rectangle as a Hit. mouseClicked and keyboard
 * activation then run the action of whichever Hit was recorded. While a row is being bound
 * (capturing is non-null), no Hits are registered and keyPressed sends the next key to
 * ModuleBindings.assign instead of normal navigation. Search, filter, clear and rebind all go
 * through refilter, which recomputes the visible rows and clamps the scroll.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.input.ModuleBindings;
import dev.zalvidor.client.input.ShortcutIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class ShortcutScreen extends Screen implements GoonScreen {
    /**
     * Filter modes in the order the filter buttons are drawn; the labels and widths arrays in
     * extractRenderState are indexed by ordinal, so they must follow this order.
     */
    private enum Filter {
        ALL,
        MODULES,
        SHARED
    }

    /**
     * One clickable rectangle in scaled panel units, with the string used as the keyboard-focus
     * key and the action to run on click or activation.
     */
    private record Hit(String id, float x, float y, float w, float h, Runnable run) {
    }

    private final Screen parent;

    /**
     * Rebuilt from scratch on every frame, in draw order, which is also the Tab cycling order. It
     * is cleared whenever the list changes so that stale rectangles cannot be hit before the next
     * frame redraws them.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Full result of the last ShortcutIndex.collect; visible is the subset that passes the current
     * filter and query.
     */
    private List<ShortcutIndex.Entry> entries = List.of();

    private List<ShortcutIndex.Entry> visible = List.of();

    private Filter filter = Filter.ALL;

    private String query = "";

    private String status =
            "Shared keys may be intentional in different contexts. Module toggles reject conflicts.";

    /**
     * Id of the Hit that keyboard navigation treats as focused; null means nothing is focused and
     * the next Tab starts at an end of the list.
     */
    private String focus;

    /**
     * Entry whose module is waiting for a new key; while set, the screen registers no Hits, so
     * mouse clicks do nothing.
     */
    private ShortcutIndex.Entry capturing;

    private boolean searchFocus;

    /**
     * UI scale applied through the pose matrix; x, y, w, h, top, bottom and scroll are all in
     * these scaled units, and mouse coordinates are divided by s before comparison.
     */
    private float s;

    private float x;

    private float y;

    private float w;

    private float h;

    /**
     * Vertical bounds of the scrolling list viewport; rows are 34 units tall.
     */
    private float top;

    private float bottom;

    private float scroll;

    public ShortcutScreen(Screen parent) {
        super(Component.literal("Shortcuts"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        GlassUi.hideHud(this.minecraft);
        // Scale is the smallest of the menu scale and the fits for a 650 by 450 design, floored at
        // 0.01 to avoid dividing by zero. For a 1300 by 900 window with a menu scale of at least
        // 2, s is 2, giving w = min(630, 650 - 28) = 622.
        this.s =
                Math.max(0.01f, Math.min(Ui.menuScale(this.width, this.height), Math.min(this.width / 650f, this.height / 450f)));
        this.w = Math.min(630f, this.width / this.s - 28f);
        this.h = Math.min(420f, this.height / this.s - 28f);
        this.x = (this.width / this.s - this.w) / 2f;
        this.y = (this.height / this.s - this.h) / 2f;
        // The list sits 121 units below the panel top and ends 52 units above its bottom; with h =
        // 420 the viewport is 247 units tall.
        this.top = this.y + 121f;
        this.bottom = this.y + this.h - 52f;
        // init runs again on resize and on return from KeyBindsScreen, so any half-finished
        // capture is dropped.
        this.capturing = null;
        this.rebuild();
    }

    /**
     * Re-reads the index so that rebind and clear results appear, then reapplies the current
     * filter and query.
     */
    private void rebuild() {
        this.entries = ShortcutIndex.collect(this.minecraft);
        this.refilter();
        this.hits.clear();
    }

    /**
     * Applies the mode filter first: MODULES keeps entries with a module, and SHARED keeps shared
     * or blocked ones. The query is then matched case-insensitively against title, scope, key
     * label and id joined with spaces. An empty query matches every entry.
     */
    private void refilter() {
        var q = this.query.toLowerCase(Locale.ROOT);
        this.visible =
                this.entries.stream()
                        .filter(e -> this.filter != Filter.MODULES || e.module() != null)
                        .filter(e -> this.filter != Filter.SHARED || e.shared() || !e.blocked().isEmpty())
                        .filter(
                                e ->
                                        (e.title() + " " + e.scope() + " " + e.keyLabel() + " " + e.id())
                                                .toLowerCase(Locale.ROOT)
                                                .contains(q))
                        .toList();
        this.clamp();
        this.hits.clear();
    }

    /**
     * Keeps scroll between 0 and content height minus viewport height. With 10 rows (340 units)
     * and a 247-unit viewport the maximum is 93; when the rows fit, the maximum is 0.
     */
    private void clamp() {
        this.scroll =
                Math.max(
                        0,
                        Math.min(
                                this.scroll,
                                Math.max(0, this.visible.size() * 34 - (this.bottom - this.top))));
    }

    private static void text(
            GuiGraphicsExtractor g, String t, float x, float y, float size, boolean bold, int color) {
        GoonFont.draw(g, t, x, y, size, bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR, color, false);
    }

    private static String shortText(String t, float width, float size) {
        return Ui.ellipsize(t, width, size, GoonFont.Weight.REGULAR);
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor g, int realX, int realY, float dt) {
        // Hits are re-added below as each control is drawn, so only controls drawn this frame can
        // be clicked or focused.
        this.hits.clear();
        var mx = realX / this.s;
        var my = realY / this.s;
        // Everything up to popMatrix is drawn in scaled units, matching the divided mouse
        // coordinates mx and my.
        g.pose().pushMatrix();
        g.pose().scale(this.s, this.s);
        GlassUi.panel(g, this.x, this.y, this.w, this.h, 1f);
        text(g, "Shortcuts", this.x + 18, this.y + 17, 15, true, 0xFFF4F5F7);
        this.button(
                g,
                "controls",
                "Minecraft keys",
                this.x + this.w - 184,
                this.y + 15,
                108,
                mx,
                my,
                () -> this.minecraft.gui.setScreen(new KeyBindsScreen(this, this.minecraft.options)));
        this.button(
                g,
                "done",
                "Done",
                this.x + this.w - 70,
                this.y + 15,
                52,
                mx,
                my,
                this::onClose);
        text(
                g,
                "Find a key, spot overlaps, or change a Goon module shortcut.",
                this.x + 18,
                this.y + 48,
                8.2f,
                false,
                0xFFD4D2DC);
        var sx = this.x + 18;
        var sy = this.y + 67;
        Shapes.panel(
                g,
                sx,
                sy,
                sx + 247,
                sy + 24,
                4,
                0xFF1E1F23,
                this.searchFocus ? Ui.accent() : 0xFF26272B);
        // When the query is non-empty and the search box has focus, a caret is appended on
        // alternate 500 ms intervals, which makes it blink.
        var searchText =
                this.query.isEmpty()
                        ? "Search names or keys..."
                        : this.query + (this.searchFocus && System.currentTimeMillis() / 500L % 2L == 0L ? "|" : "");
        text(
                g,
                shortText(searchText, 231, 8),
                sx + 8,
                sy + 8,
                8,
                false,
                this.query.isEmpty() ? 0xFFD4D2DC : 0xFFF4F5F7);
        // During capture the search box registers no Hit, so it cannot take focus.
        if (this.capturing == null) this.hits.add(new Hit("search", sx, sy, 247, 24, () -> this.searchFocus = true));
        var labels = new String[] {"All", "Modules", "Shared / blocked"};
        var widths = new float[] {45, 68, 112};
        var bx = sx + 258;
        for (var f : Filter.values()) {
            // Each lambda captures its own copy of the loop variable, so each button selects its
            // own filter.
            var chosen = f;
            var bw = widths[f.ordinal()];
            this.button(
                    g,
                    "filter:" + f,
                    labels[f.ordinal()],
                    bx,
                    sy,
                    bw,
                    mx,
                    my,
                    () -> {
                        this.filter = chosen;
                        // Scroll is reset because the new filter can shrink the list below the old
                        // offset.
                        this.scroll = 0;
                        this.refilter();
                    });
            if (this.filter == f) Shapes.outline(g, bx, sy, bx + bw, sy + 24, 4, Ui.accent());
            bx += bw + 5;
        }
        text(
                g,
                this.visible.size() + " shown / " + this.entries.size() + " controls",
                sx,
                this.y + 103,
                7.7f,
                false,
                0xFFD4D2DC);
        text(g, "Key", this.x + this.w - 232, this.y + 103, 7.7f, false, 0xFFD4D2DC);
        // Clips row drawing to the list viewport; the rectangle is rounded inward to whole pixels.
        g.enableScissor(
                (int) Math.ceil(sx),
                (int) Math.ceil(this.top),
                (int) Math.floor(this.x + this.w - 18),
                (int) Math.floor(this.bottom));
        if (this.visible.isEmpty()) {
            text(
                    g,
                    "No controls match. Clear search or choose All.",
                    sx + 8,
                    this.top + 16,
                    9,
                    false,
                    0xFFD4D2DC);
        }
        // Starts at the first row that can overlap the viewport, floor(scroll / 34). For example,
        // scroll 93 starts at row 2, drawn at top + 68 - 93.
        for (var i = Math.max(0, (int) (this.scroll / 34)); i < this.visible.size(); i++) {
            var e = this.visible.get(i);
            var yy = this.top + i * 34 - this.scroll;
            // Rows are sorted by position, so once one starts below the viewport, none of the
            // remaining rows can show.
            if (yy >= this.bottom) break;
            Shapes.rect(g, sx, yy + 33, this.x + this.w - 18, yy + 33.5f, 0xFF26272B);
            text(g, shortText(e.title(), w - 303, 8.5f), sx + 6, yy + 3, 8.5f, true, 0xFFF4F5F7);
            var note =
                    !e.blocked().isEmpty()
                            ? e.blocked()
                            : e.scope() + (e.shared() ? " · shared key" : "");
            text(
                    g,
                    shortText(note, w - 303, 7),
                    sx + 6,
                    yy + 18,
                    7,
                    false,
                    !e.blocked().isEmpty() ? 0xFFF5B83D : 0xFFD4D2DC);
            text(
                    g,
                    shortText(e.keyLabel(), 105, 8),
                    this.x + this.w - 232,
                    yy + 11,
                    8,
                    false,
                    e.shared() ? 0xFFF5B83D : 0xFFF4F5F7);
            // Buttons are only added for rows fully inside the viewport, so a Hit can never cover
            // a clipped-away area.
            if (yy >= this.top && yy + 29 <= this.bottom) {
                if (e.module() != null) {
                    this.button(
                            g,
                            "bind:" + e.id(),
                            "Bind",
                            this.x + this.w - 119,
                            yy + 3,
                            44,
                            mx,
                            my,
                            () -> this.begin(e));
                    this.button(
                            g,
                            "clear:" + e.id(),
                            "Clear",
                            this.x + this.w - 70,
                            yy + 3,
                            52,
                            mx,
                            my,
                            () -> {
                                ModuleBindings.clear(e.module());
                                this.status = e.title() + " shortcut cleared.";
                                // Rebuild re-collects the entries so that the cleared key shows at
                                // once; it also empties hits, which is why mouseClicked iterates
                                // over a copy.
                                this.rebuild();
                            });
                } else {
                    // Rows without a module cannot be rebound here, so they open the vanilla key
                    // binds screen with this screen as its parent.
                    this.button(
                            g,
                            "edit:" + e.id(),
                            "Edit",
                            this.x + this.w - 70,
                            yy + 3,
                            52,
                            mx,
                            my,
                            () -> this.minecraft.gui.setScreen(new KeyBindsScreen(this, this.minecraft.options)));
                }
            }
        }
        g.disableScissor();
        var max = Math.max(0, this.visible.size() * 34 - (this.bottom - this.top));
        if (max > 0) {
            // Thumb height is viewport squared over content height, at least 16, and its offset is
            // proportional to scroll / max. With a 247-unit viewport and 340 units of content, th
            // is about 179.4 and the thumb moves through 67.6 units.
            var th = Math.max(16, (this.bottom - this.top) * (this.bottom - this.top) / (this.visible.size() * 34));
            var ty = this.top + (this.bottom - this.top - th) * this.scroll / max;
            Shapes.roundRect(g, this.x + this.w - 13, ty, this.x + this.w - 10, ty + th, 1.5f, Ui.accent());
        }
        // During capture the top line shows the instructions, and status moves to the
        // warning-coloured second line so that assign errors are visible.
        var message =
                this.capturing == null
                        ? this.status
                        : "Bind " + this.capturing.title() + ": press a key. Esc cancels; Delete clears.";
        text(
                g,
                shortText(message, w - 36, 7.5f),
                sx,
                this.y + this.h - 37,
                7.5f,
                false,
                this.capturing == null ? 0xFFD4D2DC : Ui.accent());
        if (this.capturing != null)
            text(
                    g,
                    shortText(this.status, w - 36, 7),
                    sx,
                    this.y + this.h - 21,
                    7,
                    false,
                    0xFFF5B83D);
        else
            text(
                    g,
                    "Tab: focus  ·  Enter: select  ·  Wheel / PgUp / PgDn: scroll  ·  Esc: back",
                    sx,
                    this.y + this.h - 21,
                    7,
                    false,
                    0xFFD4D2DC);
        // The focus ring is drawn only when a Hit with the focused id was registered this frame.
        for (var hit : this.hits)
            if (hit.id().equals(this.focus))
                Shapes.outline(
                        g,
                        hit.x() - 1,
                        hit.y() - 1,
                        hit.x() + hit.w() + 1,
                        hit.y() + hit.h() + 1,
                        4,
                        Ui.accent());
        g.pose().popMatrix();
        // The super call runs after popMatrix, so anything the base screen draws uses unscaled
        // coordinates.
        super.extractRenderState(g, realX, realY, dt);
    }

    /**
     * Draws a 24-unit-tall button with a centred bold label. It registers the button's action as a
     * Hit only outside capture mode, which is what disables every button during a rebind.
     */
    private void button(
            GuiGraphicsExtractor g,
            String id,
            String label,
            float bx,
            float by,
            float bw,
            float mx,
            float my,
            Runnable run) {
        var hover = this.capturing == null && Ui.inside(mx, my, bx, by, bx + bw, by + 24);
        Shapes.panel(g, bx, by, bx + bw, by + 24, 4, hover ? 0xFF25262B : 0xFF1E1F23, 0xFF26272B);
        text(
                g,
                label,
                bx + (bw - GoonFont.width(label, 7.5f, GoonFont.Weight.BOLD)) / 2,
                by + 8,
                7.5f,
                true,
                this.capturing == null ? 0xFFF4F5F7 : 0xFFD4D2DC);
        if (this.capturing == null) this.hits.add(new Hit(id, bx, by, bw, 24, run));
    }

    /**
     * Enters capture mode: it drops search and keyboard focus and clears hits so that no stale
     * action can fire before the next frame.
     */
    private void begin(ShortcutIndex.Entry e) {
        this.capturing = e;
        this.searchFocus = false;
        this.focus = null;
        this.status = "Use an unused ordinary keyboard key.";
        this.hits.clear();
    }

    /**
     * Consumes every click. Only button 1 outside capture mode is hit-tested, and a click on empty
     * space only removes search focus.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
        if (this.capturing == null && e.button() == 1) {
            // Iterates over a copy because an action such as refilter or rebuild clears hits
            // during the loop.
            for (var hit : List.copyOf(this.hits))
                if (Ui.inside(
                        e.x() / this.s, e.y() / this.s, hit.x(), hit.y(), hit.x() + hit.w(), hit.y() + hit.h())) {
                    this.focus = hit.id();
                    this.searchFocus = hit.id().equals("search");
                    hit.run().run();
                    return true;
                }
            this.searchFocus = false;
            return true;
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (this.capturing == null
                && Ui.inside(mx / this.s, my / this.s, this.x + 18, this.top, this.x + this.w - 10, this.bottom)) {
            // Each scroll unit moves one 34-unit row; focus is dropped because the focused Hit may
            // move or vanish.
            this.scroll -= (float) dy * 34;
            this.clamp();
            this.hits.clear();
            this.focus = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // In capture mode every key is consumed here, so normal navigation and screen closing
        // cannot happen until the binding ends.
        if (this.capturing != null) {
            // Esc
            if (e.key() == 41) {
                this.capturing = null;
                this.status = "Binding cancelled.";
                return true;
            }
            // Delete
            if (e.key() == 76) {
                ModuleBindings.clear(this.capturing.module());
                this.capturing = null;
                this.status = "Shortcut cleared.";
                this.rebuild();
                return true;
            }
            // Reject keys pressed together with modifiers
            if ((e.modifiers() & 0xfc3) != 0) {
                this.status = "Release modifiers first. Module shortcuts use one ordinary key.";
                return true;
            }
            // On failure capturing stays set and status shows the reason, so the user can try
            // another key.
            var result = ModuleBindings.assign(this.minecraft, this.capturing.module(), e.key());
            this.status = result.message();
            if (result.ok()) {
                this.capturing = null;
                this.rebuild();
            }
            return true;
        }
        // Esc
        if (e.key() == 41) {
            // The first Esc clears a non-empty search; a second Esc closes the screen.
            if (!this.query.isEmpty()) {
                this.query = "";
                this.refilter();
            } else this.onClose();
            return true;
        }
        if (e.hasControlDown() && e.key() == 9) {
            this.searchFocus = true;
            this.focus = "search";
            return true;
        }
        // Tab cycles focus, Shift reverses
        if (e.key() == 43 && !this.hits.isEmpty()) {
            // Finds the focused Hit's position; if the focused id was not registered this frame,
            // index stays -1 and Tab starts at the first Hit, or the last with Shift.
            var index = -1;
            for (var i = 0; i < this.hits.size(); i++) if (this.hits.get(i).id().equals(this.focus)) index = i;
            // floorMod wraps in both directions: Shift+Tab from index 0 of 5 Hits gives 4.
            this.focus =
                    this.hits
                            .get(
                                    index < 0
                                            ? e.hasShiftDown() ? this.hits.size() - 1 : 0
                                            : Math.floorMod(index + (e.hasShiftDown() ? -1 : 1), this.hits.size()))
                            .id();
            this.searchFocus = this.focus.equals("search");
            return true;
        }
        // Backspace
        if (this.searchFocus && e.key() == 42) {
            // Removes one whole code point from the end, so a surrogate pair goes in one step;
            // with Control held, the whole query is cleared. An empty query stays empty because
            // the offset is 0.
            this.query = e.hasControlDown() ? "" : this.query.substring(0, Math.max(0, this.query.offsetByCodePoints(this.query.length(), this.query.isEmpty() ? 0 : -1)));
            this.scroll = 0;
            this.refilter();
            return true;
        }
        // Page Down / Page Up
        if (!this.searchFocus && (e.key() == 78 || e.key() == 75)) {
            // Moves one viewport height per press and then clamps, so with a 247-unit viewport and
            // max 93 a single Page Down stops at 93.
            this.scroll += (e.key() == 78 ? 1 : -1) * (this.bottom - this.top);
            this.clamp();
            this.hits.clear();
            this.focus = null;
            return true;
        }
        // Activate the focused control
        if (!this.searchFocus
                && (e.key() == 40 || e.key() == 44))
            for (var hit : List.copyOf(this.hits))
                if (hit.id().equals(this.focus)) {
                    // Runs the focused action; this branch is skipped while the search box has
                    // focus, so those keys then reach the base screen instead.
                    hit.run().run();
                    return true;
                }
        return super.keyPressed(e);
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        // Swallows typed characters during capture so that the bound key does not also land in the
        // search query.
        if (this.capturing != null) return true;
        // The 80 limit counts UTF-16 units, not code points.
        if (this.searchFocus && e.isAllowedChatCharacter() && this.query.length() < 80) {
            this.query = this.query + e.codepointAsString();
            this.scroll = 0;
            this.refilter();
            return true;
        }
        return super.charTyped(e);
    }

    @Override
    public void removed() {
        // Undoes the hideHud call made in init.
        GlassUi.restoreHud(this.minecraft);
        this.capturing = null;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one, not to the game.
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
