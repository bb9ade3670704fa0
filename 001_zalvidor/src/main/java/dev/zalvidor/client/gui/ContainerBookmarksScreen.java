/*
 * Renders a two-pane, scaled browser over the ContainerBookmarks store: the left pane lists
 * filtered entries and the right pane shows the selected entry's item counts and actions. Each
 * frame, extractRenderState first calls refresh, which rebuilds the cached results only when the
 * store's revision changes. It then redraws everything and rebuilds the hits list of clickable
 * rectangles. Mouse and keyboard handlers act only through that list, so input is resolved against
 * the last drawn frame. init must run before drawing because it sets the scale and layout that
 * every coordinate depends on.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.modules.inventory.ContainerMemory;
import dev.zalvidor.client.tracker.ContainerBookmarks;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/// Searchable, read-only index of the remembered contents of opened containers.
/// It never opens containers on its own.
public final class ContainerBookmarksScreen extends Screen implements GoonScreen {
    /**
     * Clickable rectangle in scaled layout units plus the action it triggers; instances live only
     * until the next frame clears the list.
     */
    private record Hit(float x1, float y1, float x2, float y2, Runnable run) {
    }

    /**
     * Filled in draw order each frame, so a later entry sits on top; mouseClicked relies on this
     * by scanning backwards.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final Screen parent;
    /**
     * Position in hits of the keyboard-focused control, or -1 for none; it stores a list position,
     * so its meaning follows the draw order of the current frame.
     */
    private int focus = -1;
    /**
     * s is the GUI scale factor; x, y, w, h, top, bottom and divider are layout values in unscaled
     * units; scroll and detailScroll are pixel offsets for the two panes.
     */
    private float s, x, y, w, h, top, bottom, divider, scroll, detailScroll;
    private boolean searchFocus;
    private List<ContainerBookmarks.Entry> results = List.of();
    /**
     * selected and armed hold entry ids, and an empty string means none; status is the last action
     * message shown in the footer.
     */
    private String query = "", selected = "", status = "", armed = "";
    /**
     * A revision of -1 forces the next refresh to recompute; armedAt is the epoch-millisecond time
     * when Forget was first clicked.
     */
    private long revision = -1, armedAt;

    /// Creates the bookmark browser.
    ///
    /// @param parent the screen to return to on close
    public ContainerBookmarksScreen(final Screen parent) {
        super(Component.literal("Container bookmarks"));
        this.parent = parent;
    }

    /// Computes the centered bookmark-browser layout.
    @Override
    protected void init() {
        // The HUD is hidden here and brought back in removed(), so the two calls must stay paired.
        GlassUi.hideHud(minecraft);
        // Picks the smallest of the menu scale and the fits to a 640x420 design; for example, a
        // 1280x720 window gives min(2.0, 1.714) = 1.714 before the menu scale is considered. The
        // 0.01 floor keeps later divisions by s finite.
        this.s = Math.max(
            0.01f,
            Math.min(Ui.menuScale(this.width, this.height), Math.min(this.width / 640f, this.height / 420f))
        );
        // Virtual width and height in layout units, so all drawing below uses unscaled numbers.
        final float vw = this.width / this.s, vh = this.height / this.s;
        // Panel width and height are capped at 640x390 and keep at least 14 and 15 units of margin
        // on each side.
        this.w = Math.min(640f, vw - 28f);
        this.h = Math.min(390f, vh - 30f);
        this.x = (vw - this.w) / 2f;
        this.y = (vh - this.h) / 2f;
        // The list pane takes the left 46% of the panel; the detail pane and its buttons start
        // just right of this line.
        this.divider = this.x + this.w * 0.46f;
        // The list viewport runs from top to bottom, so its height is h - 156; a full 390-unit
        // panel gives 234 units.
        this.top = this.y + 103f;
        this.bottom = this.y + this.h - 53f;
    }

    /// Replaces the search query and refreshes the results.
    public void search(String value) {
        this.query = value;
        // Resetting the revision forces refresh to refilter, because the store's revision has not
        // changed when only the query did.
        this.revision = -1L;
        this.scroll = 0f;
        refresh();
    }

    /// Returns the current results, most recently opened first.
    public List<ContainerBookmarks.Entry> results() {
        // Refreshes first so callers see results that match the current store revision.
        refresh();
        return this.results;
    }

    private static final DateTimeFormatter OPENED_TIME =
        DateTimeFormatter.ofPattern("MMM d, HH:mm");

    /**
     * Recomputes filtered and sorted results only when ContainerBookmarks.revision() differs from
     * the cached one, so per-frame calls stay cheap.
     */
    private void refresh() {
        if (this.revision == ContainerBookmarks.revision()) {
            return;
        }
        this.revision = ContainerBookmarks.revision();
        // The query is lowercased with the ROOT locale and stripped; an empty needle keeps every
        // entry.
        final String needle = this.query.toLowerCase(Locale.ROOT).strip();
        // An entry matches if its title or any item name contains the needle ignoring case, or any
        // item id contains it as written; matches are ordered by seen time, newest first.
        this.results = ContainerBookmarks.all().stream()
            .filter(entry -> needle.isEmpty()
                || entry.title().toLowerCase(Locale.ROOT).contains(needle)
                || entry.items().stream().anyMatch(item -> {
                    // Item ids are compared without lowercasing, so an id match depends on the
                    // id's own case.
                    return item.name().toLowerCase(Locale.ROOT).contains(needle)
                        || item.id().contains(needle);
                }))
            .sorted(Comparator.comparingLong(ContainerBookmarks.Entry::seen).reversed())
            .toList();
        // Keeps the current selection when it survives the filter; otherwise it falls back to the
        // newest result, or to none, and resets the detail scroll.
        if (this.results.stream().noneMatch(entry -> entry.id().equals(this.selected))) {
            this.selected = this.results.isEmpty() ? "" : this.results.getFirst().id();
            this.detailScroll = 0f;
        }
        final float viewport = this.bottom - this.top;
        // Clamps scroll to between 0 and rows × 47 minus the viewport; for example, 10 results in
        // a 234-unit viewport allow 470 - 234 = 236.
        this.scroll = Math.max(0f, Math.min(this.scroll, Math.max(0f, this.results.size() * 47 - viewport)));
    }

    /**
     * Looks the selection up inside the filtered results only, returning null when nothing is
     * selected or the entry was filtered out.
     */
    private ContainerBookmarks.Entry selected() {
        return this.results.stream()
            .filter(entry -> entry.id().equals(this.selected))
            .findFirst()
            .orElse(null);
    }

    /**
     * Draws text through GoonFont without a shadow; the muted grey used throughout this screen is
     * replaced by a lighter colour at this single point.
     */
    private static void text(final GuiGraphicsExtractor g, final String value, final float x, final float y,
                             final float size, final boolean bold, final int color) {
        GoonFont.draw(
            g,
            value,
            x,
            y,
            size,
            bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR,
            color == 0xff8b9099 ? 0xffd4d2dc : color,
            false
        );
    }

    /**
     * Truncates with an ellipsis so the text fits the given width at the given size and weight.
     */
    private static String shorten(final String value, final float width, final float size, final boolean bold) {
        return Ui.ellipsize(value, width, size, bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR);
    }

    /// Draws the opt-in bookmark controls, ranked search results, and remembered contents.
    ///
    /// @param g the GUI render-state collector
    /// @param realX the unscaled mouse X coordinate
    /// @param realY the unscaled mouse Y coordinate
    /// @param partial the partial-tick amount
    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final int realX, final int realY, final float partial) {
        // Hits are cleared after refresh and rebuilt while drawing, so any click handled
        // afterwards uses rectangles from this exact frame.
        refresh();
        this.hits.clear();
        // Converts the real mouse position into layout units to match the scaled pose pushed next.
        final int mx = (int) (realX / this.s), my = (int) (realY / this.s);
        g.pose().pushMatrix();
        g.pose().scale(this.s, this.s);
        GlassUi.panel(g, this.x, this.y, this.w, this.h, 1f);
        text(g, "Container bookmarks", this.x + 18f, this.y + 16f, 15f, true, 0xfff4f5f7);
        // The Done button is always enabled and added first, which makes it hit index 0.
        button(g, "Done", this.x + this.w - 70f, this.y + 15f, 52f, mx, my, true, this::onClose);
        text(
            g,
            ContainerBookmarks.active()
                ? shorten(ContainerBookmarks.worldName() + " · " + ContainerBookmarks.size() + " / 256 remembered", this.w - 180f, 8.2f, false)
                : "Join a world or server to browse its containers.",
            this.x + 18f,
            this.y + 42f,
            8.2f,
            false,
            0xff8b9099
        );

        final float fieldRight = this.divider - 11f;
        // The search box border switches to the accent colour while the field has focus.
        Shapes.panel(g, this.x + 18f, this.y + 64f, fieldRight, this.y + 88f, 5f, 0xff141517, this.searchFocus ? Ui.accent() : 0xff26272b);
        text(g, shorten(this.query.isEmpty() ? "Search items or containers" : this.query, fieldRight - this.x - 34f, 8.2f, false), this.x + 25f, this.y + 72f, 8.2f, false, this.query.isEmpty() ? 0xff8b9099 : 0xfff4f5f7);
        // The caret blinks, showing for 530 ms and hiding for 530 ms, and only while the field has
        // focus.
        if (this.searchFocus && System.currentTimeMillis() / 530L % 2L == 0L) {
            // The caret is placed after the ellipsized query, so it sits at the visible end rather
            // than at the end of the full text.
            final float cx = this.x + 25f + (this.query.isEmpty() ? 0f : GoonFont.width(shorten(this.query, fieldRight - this.x - 34f, 8.2f, false), 8.2f, GoonFont.Weight.REGULAR));
            Shapes.rect(g, cx, this.y + 69f, cx + 0.6f, this.y + 83f, Ui.accent());
        }
        // The search field is always hit index 1, which is what the Ctrl shortcut and Tab handling
        // in keyPressed depend on.
        this.hits.add(new Hit(this.x + 18f, this.y + 64f, fieldRight, this.y + 88f, () -> this.searchFocus = true));
        // The recording toggle registers a hit only when the store is active, so later hit indices
        // shift by one depending on that state.
        button(
            g,
            ContainerMemory.recording() ? "Recording: on" : "Enable recording",
            this.divider + 13f,
            this.y + 64f,
            this.w - (this.divider - this.x) - 31f,
            mx,
            my,
            ContainerBookmarks.active(),
            () -> ContainerMemory.setRecording(!ContainerMemory.recording())
        );

        Shapes.rect(g, this.divider, this.y + 103f, this.divider + 0.5f, this.bottom, 0xff26272b);
        // Clips row drawing to the list pane so rows that are partly scrolled out are cut at the
        // viewport edges.
        g.enableScissor((int) (this.x + 14f), (int) this.top, (int) (this.divider - 8f), (int) this.bottom);
        for (int i = 0; i < this.results.size(); i++) {
            final ContainerBookmarks.Entry entry = this.results.get(i);
            // Rows are 47 units apart and 43 tall; row 3 with scroll 50 starts at top + 141 - 50 =
            // top + 91.
            final float ry = this.top + i * 47 - this.scroll;
            // Rows fully outside the viewport are skipped, so they also get no hit rectangle.
            if (ry + 44f <= this.top || ry >= this.bottom) {
                continue;
            }
            final boolean chosen = entry.id().equals(this.selected);
            final boolean hover = Ui.inside(mx, my, this.x + 18f, Math.max(this.top, ry), this.divider - 11f, Math.min(this.bottom, ry + 43f));
            if (chosen || hover) {
                Shapes.roundRect(g, this.x + 18f, ry, this.divider - 11f, ry + 43f, 5f, chosen ? Ui.withAlpha(Ui.accent(), 0.16f) : 0xff1e1f23);
            }
            text(g, shorten(entry.title(), this.divider - this.x - 52f, 9f, true), this.x + 25f, ry + 7f, 9f, true, 0xfff4f5f7);
            text(g, entry.x() + " " + entry.y() + " " + entry.z() + " · " + entry.items().size() + " item types", this.x + 25f, ry + 23f, 7.6f, false, 0xff8b9099);
            // Each row's hit rectangle is clipped to the viewport, so the exposed part of a partly
            // visible row is still clickable without reaching over the controls above it.
            this.hits.add(new Hit(this.x + 18f, Math.max(ry, this.top), this.divider - 11f, Math.min(ry + 43f, this.bottom), () -> {
                this.selected = entry.id();
                this.detailScroll = 0f;
                this.searchFocus = false;
                this.armed = "";
            }));
        }
        if (this.results.isEmpty()) {
            text(g, ContainerBookmarks.active()
                ? this.query.isBlank() ? "Open a container with recording enabled." : "No remembered items match."
                : "No world loaded.", this.x + 24f, this.top + 8f, 8f, false, 0xff8b9099);
        }
        g.disableScissor();
        // The scrollbar uses the same maximum scroll as the clamp in refresh.
        bar(g, this.divider - 8f, this.scroll, Math.max(0f, this.results.size() * 47 - (this.bottom - this.top)), this.top, this.bottom);

        final ContainerBookmarks.Entry entry = selected();
        final float dx = this.divider + 13f, dw = this.x + this.w - 18f - dx;
        if (entry != null) {
            text(g, shorten(entry.title(), dw, 11f, true), dx, this.top + 3f, 11f, true, 0xfff4f5f7);
            text(g, shorten(entry.dimension() + " · " + entry.x() + " " + entry.y() + " " + entry.z(), dw, 7.6f, false), dx, this.top + 22f, 7.6f, false, 0xff8b9099);
            final String time = Instant.ofEpochMilli(entry.seen())
                .atZone(ZoneId.systemDefault())
                .format(OPENED_TIME);
            text(g, "Last opened " + time + " · contents may have changed", dx, this.top + 37f, 7.4f, false, 0xfff5b83d);
            final float itemTop = this.top + 58f, itemBottom = this.bottom - 39f;
            // detailScroll gets its upper bound here, because mouseScrolled only keeps it from
            // going below zero; items are 18 units apart.
            this.detailScroll = Math.max(0f, Math.min(this.detailScroll, Math.max(0f, entry.items().size() * 18 - (itemBottom - itemTop))));
            g.enableScissor((int) dx, (int) itemTop, (int) (this.x + this.w - 16f), (int) itemBottom);
            for (int i = 0; i < entry.items().size(); i++) {
                final ContainerBookmarks.ItemCount item = entry.items().get(i);
                final float iy = itemTop + i * 18 - this.detailScroll;
                if (iy + 18f <= itemTop || iy >= itemBottom) {
                    continue;
                }
                final String count = Long.toString(item.count());
                // Counts are measured in bold so they can be right-aligned, and names are
                // ellipsized to fit the space left of them.
                final float cw = GoonFont.width(count, 8.2f, GoonFont.Weight.BOLD);
                text(g, shorten(item.name(), dw - cw - 17f, 8.2f, false), dx, iy + 4f, 8.2f, false, 0xfff4f5f7);
                text(g, count, dx + dw - cw - 6f, iy + 4f, 8.2f, true, 0xfff4f5f7);
            }
            if (entry.items().isEmpty()) {
                text(g, "Empty when last opened.", dx, itemTop + 4f, 8.2f, false, 0xff8b9099);
            }
            g.disableScissor();
            bar(g, dx + dw - 2f, this.detailScroll, Math.max(0f, entry.items().size() * 18 - (itemBottom - itemTop)), itemTop, itemBottom);

            // Three equal action buttons fill the detail width with 5-unit gaps and sit 27 units
            // above the list bottom.
            final float bw = (dw - 10f) / 3f, by = this.bottom - 27f;
            button(g, "Waypoint", dx, by, bw, mx, my, true, () -> {
                // Adds a waypoint named after the block coordinates, in the entry's dimension,
                // with the manager's next colour and the current time.
                WaypointManager.add(new Waypoint(
                    "Container_" + entry.x() + "_" + entry.y() + "_" + entry.z(),
                    entry.x(),
                    entry.y(),
                    entry.z(),
                    entry.dimension(),
                    WaypointManager.nextColor(),
                    false,
                    System.currentTimeMillis()
                ));
                this.status = "Waypoint saved.";
            });
            button(g, "Copy coords", dx + bw + 5f, by, bw, mx, my, true, () -> {
                this.minecraft.keyboardHandler.setClipboard(entry.x() + " " + entry.y() + " " + entry.z() + " (" + entry.dimension() + ")");
                this.status = "Coordinates copied.";
            });
            // Forget works in two steps: the first click arms this entry id, and a second click
            // within 5000 ms removes it; a late second click only arms it again.
            button(g, this.armed.equals(entry.id()) ? "Confirm" : "Forget", dx + 2f * bw + 10f, by, bw, mx, my, true, () -> {
                if (this.armed.equals(entry.id()) && System.currentTimeMillis() - this.armedAt < 5000L) {
                    ContainerBookmarks.remove(entry.id());
                    this.armed = "";
                    this.status = "Bookmark removed.";
                } else {
                    this.armed = entry.id();
                    this.armedAt = System.currentTimeMillis();
                    this.status = "Click Confirm to remove this bookmark.";
                }
            });
        }
        // Expires an unconfirmed Forget after 5000 ms, even when the armed entry is no longer
        // shown.
        if (!this.armed.isEmpty() && System.currentTimeMillis() - this.armedAt >= 5000L) {
            this.armed = "";
        }
        // A store error takes priority over the status message, which in turn replaces the default
        // notice; an error is drawn in the warning colour.
        final String note = !ContainerBookmarks.error().isEmpty() ? ContainerBookmarks.error()
            : this.status.isEmpty() ? "Remembered contents only. Search never opens containers or requests unseen items." : this.status;
        text(g, shorten(note, this.w - 36f, 7.6f, false), this.x + 18f, this.y + this.h - 29f, 7.6f, false, ContainerBookmarks.error().isEmpty() ? 0xff8b9099 : 0xfff5b83d);
        // Outlines the keyboard-focused control, using this frame's hit at the stored index.
        if (this.focus >= 0 && this.focus < this.hits.size()) {
            final Hit f = this.hits.get(this.focus);
            Shapes.outline(g, f.x1() - 1f, f.y1() - 1f, f.x2() + 1f, f.y2() + 1f, 5f, Ui.accent());
        }
        g.pose().popMatrix();
        // Base screen drawing happens after the pose is popped, so it is not affected by this
        // screen's scale.
        super.extractRenderState(g, realX, realY, partial);
    }

    private void button(final GuiGraphicsExtractor g, final String label, final float bx, final float by,
                        final float bw, final int mx, final int my, final boolean enabled, final Runnable run) {
        // Disabled buttons never show hover and never register a hit, so they cannot be clicked or
        // reached with the keyboard.
        final boolean hover = enabled && Ui.inside(mx, my, bx, by, bx + bw, by + 24f);
        Shapes.panel(g, bx, by, bx + bw, by + 24f, 5f, hover ? 0xff25262b : 0xff1e1f23, 0xff26272b);
        final String shown = shorten(label, bw - 10f, 7.6f, true);
        text(g, shown, bx + (bw - GoonFont.width(shown, 7.6f, GoonFont.Weight.BOLD)) / 2f, by + 8f, 7.6f, true, enabled ? 0xfff4f5f7 : 0xff5d6169);
        if (enabled) {
            // Any button click takes focus away from the search field before running its own
            // action.
            this.hits.add(new Hit(bx, by, bx + bw, by + 24f, () -> {
                this.searchFocus = false;
                run.run();
            }));
        }
    }

    private static void bar(final GuiGraphicsExtractor g, final float x, final float scroll,
                            final float max, final float top, final float bottom) {
        if (max <= 0f) {
            return;
        }
        // Thumb length shrinks with overflow and never goes below 16; a 234-unit track with max
        // 236 gives 234² / 470 ≈ 116.5.
        final float height = bottom - top, thumb = Math.max(16f, height * height / (height + max));
        // The thumb position scales linearly with scroll, reaching the bottom of the track when
        // scroll equals max.
        final float yy = top + (height - thumb) * scroll / max;
        Shapes.roundRect(g, x, yy, x + 2f, yy + thumb, 1f, 0xff383a40);
    }

    /// Activates the topmost control under a primary click, or clears search focus.
    ///
    /// @return {@code true} as this full-screen controller consumes every click
    @Override
    public boolean mouseClicked(final MouseButtonEvent e, final boolean twice) {
        // Events whose button is not 1 are consumed without any effect.
        if (e.button() != 1) {
            return true;
        }
        final double mx = e.x() / this.s, my = e.y() / this.s;
        // Scans backwards so the last-drawn control wins where rectangles overlap; the clicked
        // index becomes the keyboard focus as well.
        for (int i = this.hits.size() - 1; i >= 0; i--) {
            final Hit hit = this.hits.get(i);
            if (Ui.inside(mx, my, hit.x1(), hit.y1(), hit.x2(), hit.y2())) {
                this.focus = i;
                hit.run().run();
                return true;
            }
        }
        // Clicking empty space only removes search focus.
        this.searchFocus = false;
        return true;
    }

    /// Scrolls result rows and the selected bookmark's items independently.
    ///
    /// @return {@code true} for pointers over either scroll viewport
    @Override
    public boolean mouseScrolled(double mx, double my, final double dx, final double dy) {
        mx /= this.s;
        my /= this.s;
        // Outside both panes the event is not consumed, so other handlers can still receive it.
        if (!Ui.inside(mx, my, this.x + 18f, this.top, this.x + this.w - 18f, this.bottom)) {
            return false;
        }
        // The divider decides which pane scrolls; each wheel step moves 30 units.
        if (mx < this.divider) {
            this.scroll = Math.max(
                0f,
                Math.min(Math.max(0f, this.results.size() * 47 - (this.bottom - this.top)), this.scroll - (float) dy * 30f)
            );
        } else {
            // Only the lower bound is applied here; the next render clamps the upper bound once
            // the item count is known.
            this.detailScroll = Math.max(0f, this.detailScroll - (float) dy * 30f);
        }
        return true;
    }

    /// Appends allowed Unicode text only while the integrated search field is focused.
    ///
    /// @return {@code true} when the character changed the query
    @Override
    public boolean charTyped(final CharacterEvent e) {
        // Appends a character only while the field is focused and the query stays within 96 UTF-16
        // units.
        if (this.searchFocus && e.isAllowedChatCharacter() && this.query.length() + e.codepointAsString().length() <= 96) {
            search(this.query + e.codepointAsString());
            return true;
        }
        return super.charTyped(e);
    }

    /// Handles Escape, field-local editing commands, focus traversal, activation, and selection.
    ///
    /// @return {@code true} for handled keys
    @Override
    public boolean keyPressed(final KeyEvent e) {
        // Key 41 first clears a non-empty focused query; otherwise it closes the screen.
        if (e.key() == 41) {
            if (this.searchFocus && !this.query.isEmpty()) {
                search("");
            } else {
                onClose();
            }
            return true;
        }
        // Control with key 9 jumps straight to the search field, which is hit index 1.
        if (e.hasControlDown() && e.key() == 9) {
            this.searchFocus = true;
            this.focus = 1;
            return true;
        }
        if (e.key() == 43 && !this.hits.isEmpty()) {
            // floorMod wraps in both directions; with no focus (-1), a forward step gives 0, and a
            // backward step from 0 gives the last hit.
            this.focus = Math.floorMod(this.focus + (e.hasShiftDown() ? -1 : 1), this.hits.size());
            this.searchFocus = this.focus == 1;
            return true;
        }
        // Key 40 runs the focused control's action, exactly as a click on it would.
        if (e.key() == 40 && this.focus >= 0 && this.focus < this.hits.size()) {
            this.hits.get(this.focus).run().run();
            return true;
        }
        if (this.searchFocus && e.hasControlDown() && e.key() == 25) {
            // Pasting strips ISO control code points from the clipboard before appending.
            final String value = this.minecraft.keyboardHandler.getClipboard().codePoints()
                .filter(codePoint -> !Character.isISOControl(codePoint))
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
            // The combined query is cut to 96 UTF-16 units, the same cap that typing uses.
            search((this.query + value).substring(0, Math.min(96, this.query.length() + value.length())));
            return true;
        }
        if (this.searchFocus && e.key() == 42) {
            // Key 42 with Control clears the query; without Control it removes one whole code
            // point, so a surrogate pair is never split.
            search(e.hasControlDown() ? "" : this.query.isEmpty() ? "" : this.query.substring(0, this.query.offsetByCodePoints(this.query.length(), -1)));
            return true;
        }
        // Only keys 82 and 81 fall through to move the selection up or down.
        if (e.key() != 82 && e.key() != 81) {
            return super.keyPressed(e);
        }
        // With no valid selection indexOf gives -1, so either key selects the first result; the
        // index is clamped to the list bounds.
        int i = this.results.indexOf(selected());
        i = Math.max(0, Math.min(this.results.size() - 1, i + (e.key() == 82 ? -1 : 1)));
        if (!this.results.isEmpty()) {
            this.selected = this.results.get(i).id();
            this.detailScroll = 0f;
            // Scrolls just enough to keep the row visible; for row 10 at 470 with a 234-unit
            // viewport and scroll 0, scroll becomes 470 + 44 - 234 = 280.
            final float ry = i * 47;
            if (ry < this.scroll) {
                this.scroll = ry;
            } else if (ry + 44f > this.scroll + this.bottom - this.top) {
                this.scroll = ry + 44f - (this.bottom - this.top);
            }
        }
        return true;
    }

    @Override
    public void removed() {
        // Undoes the HUD hiding done in init.
        GlassUi.restoreHud(this.minecraft);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one.
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
