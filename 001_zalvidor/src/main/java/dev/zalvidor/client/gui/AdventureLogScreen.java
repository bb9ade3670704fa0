/*
 * Draws a scaled, centred panel that lists the current world's AdventureLog entries with the
 * newest first, grouped under local-day headers, with type filter chips and death, boss and
 * rare-find counts. Every frame rebuilds the hits list of clickable rectangles while drawing, and
 * mouseClicked tests the rectangles from the last frame, so click targets always match what was on
 * screen. Scrolling is split: mouseScrolled moves scrollTarget freely, drawScrollbar clamps it
 * against the contentHeight that drawEntries measured in the same frame, and scroll follows it
 * through Ui.animate. All layout is in virtual units, which are screen pixels divided by the menu
 * scale s, and mouse positions are divided by s to match.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.GoonChat;
import dev.zalvidor.client.tracker.AdventureLog;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The Adventure Log: a diary of the world's deaths, bosses, rare finds and
 * advancements. Clicking an entry that has a position saves it as a waypoint.
 */
public class AdventureLogScreen extends Screen implements GoonScreen {

    /**
     * Height of one entry row in virtual units; rows advance by ROW + 2, which leaves a 2-unit gap
     * between them.
     */
    private static final int ROW = 30;
    /**
     * Vertical space taken by a day header before the first entry of each new local day.
     */
    private static final int DAY_HEADER = 18;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d MMMM yyyy");

    private final Screen parent;
    /**
     * Cleared and refilled on every render, so it only ever holds the targets drawn in the most
     * recent frame.
     */
    private final List<Hit> hits = new ArrayList<>();

    /** Which entry type is shown; null is the whole log. */
    private AdventureLog.Type filter;

    /**
     * scroll is the offset actually drawn, scrollTarget is where scrolling should settle, and
     * contentHeight is the list height that drawEntries measured in the last frame.
     */
    private float scroll;
    private float scrollTarget;
    private int contentHeight;
    /**
     * Start time of the open animation; 0 means the screen has not been initialised yet.
     */
    private long openedAt;

    /**
     * Menu scale, followed by the panel rectangle and the visible list band, all in virtual
     * (unscaled) units.
     */
    private float s = 1.0F;
    private int px;
    private int py;
    private int pw;
    private int ph;
    private int listTop;
    private int listBottom;

    public AdventureLogScreen(Screen parent) {
        super(Component.literal("Adventure Log"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Example: with width 1920 and s = 2, vw = 960, pw = min(580, 920) = 580 and px = (960 -
        // 580) / 2 = 190.
        s = Ui.menuScale(width, height);
        int vw = (int) (width / s);
        int vh = (int) (height / s);
        pw = Math.min(580, vw - 40);
        ph = Math.min(360, vh - 30);
        px = (vw - pw) / 2;
        py = (vh - ph) / 2;
        listTop = py + 74;
        listBottom = py + ph - 24;
        // init runs again on every resize, and this guard stops the open animation from replaying.
        if (openedAt == 0L) openedAt = System.currentTimeMillis();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int realMouseX, int realMouseY, float partialTick) {
        hits.clear();
        int mouseX = (int) (realMouseX / s);
        int mouseY = (int) (realMouseY / s);

        g.pose().pushMatrix();
        g.pose().scale(s, s);

        // The input reaches 1 at 220 ms after opening; the translate below slides the panel up by
        // up to 8 units as open approaches 1.
        float open = Ui.easeOutCubic((System.currentTimeMillis() - openedAt) / 220.0F);
        g.pose().pushMatrix();
        g.pose().translate(0.0F, (1.0F - open) * 8.0F);

        Ui.shadow(g, px, py, px + pw, py + ph, 8.0F, 10.0F, open);
        Ui.roundOutline(g, px, py, px + pw, py + ph, 8.0F,
                Ui.withAlpha(Ui.glass(0xFF26272B), open),
                Ui.withAlpha(Ui.glass(0xFF18191C), open));

        int x = px + 16;
        Ui.logoMark(g, font, x, py + 14, 18.0F, open);
        Ui.scaledBold(g, font, "Adventure Log", x + 26, py + 13, 1.25F,
                Ui.withAlpha(0xFFF4F5F7, open));
        // drawEntries walks this list from its end, so the last element appears at the top.
        List<AdventureLog.Entry> all = AdventureLog.entries();
        String subtitle = AdventureLog.active()
                ? AdventureLog.worldName() + "   " + all.size()
                + (all.size() == 1 ? " entry" : " entries")
                : "Not in a world";
        Ui.text(g, font, subtitle, x + 26, py + 27,
                Ui.withAlpha(0xFF8B9099, open));
        drawStats(g, all, open);

        // Filter chips.
        int fx = x;
        int fy = py + 46;
        // chip returns the x just past its own chip plus a 4-unit gap, and the chips chain along
        // one row.
        fx = chip(g, "All", null, fx, fy, mouseX, mouseY, open);
        for (AdventureLog.Type type : AdventureLog.Type.values()) {
            fx = chip(g, type.label(), type, fx, fy, mouseX, mouseY, open);
        }

        // The entry list.
        g.fill(px + 1, listTop - 4, px + pw - 1, listTop - 3,
                Ui.withAlpha(0xFF26272B, open));
        // The list's top edge is drawn at listTop + 4 - round(scroll), so a larger scroll moves
        // the rows upward.
        scroll = Ui.animate("adventurelog:scroll", scrollTarget, 0.6F);
        // The scissor clips rows that straddle the edges of the list band.
        g.enableScissor(px + 1, listTop, px + pw - 1, listBottom);
        // The returned height feeds drawScrollbar a few lines below, in the same frame.
        contentHeight = drawEntries(g, all, x, listTop + 4 - Math.round(scroll),
                px + pw - 16, mouseX, mouseY, open);
        g.disableScissor();
        drawScrollbar(g, px + pw - 8, open);

        String hint = "Click an entry to save its location as a waypoint";
        Ui.text(g, font, hint, x, py + ph - 16, Ui.withAlpha(0xFF5D6169, open));
        String close = "Esc to close";
        Ui.text(g, font, close,
                px + pw - 16 - Ui.width(font, close), py + ph - 16,
                Ui.withAlpha(0xFF5D6169, open));

        g.pose().popMatrix();
        // Pops the open-animation translate and the scale pushed above, so super renders without
        // this screen's scaling.
        g.pose().popMatrix();
        super.extractRenderState(g, realMouseX, realMouseY, partialTick);
    }

    /**
     * Only DEATH, BOSS and DROP are counted; any other type falls through to default and adds to
     * no counter.
     */
    private void drawStats(GuiGraphicsExtractor g, List<AdventureLog.Entry> all, float alpha) {
        int deaths = 0;
        int bosses = 0;
        int finds = 0;
        for (AdventureLog.Entry entry : all) {
            switch (entry.type()) {
                case DEATH -> deaths++;
                case BOSS -> bosses++;
                case DROP -> finds++;
                default -> { }
            }
        }
        String[][] stats = {
                {Integer.toString(deaths), deaths == 1 ? "death" : "deaths"},
                {Integer.toString(bosses), bosses == 1 ? "boss" : "bosses"},
                {Integer.toString(finds), finds == 1 ? "rare find" : "rare finds"}
        };
        int right = px + pw - 16;
        // Lays the stats out right to left from the panel's right margin, so the last stat ends
        // flush right; each step moves right left by the label width, the value width and a
        // 14-unit gap.
        for (int i = stats.length - 1; i >= 0; i--) {
            String label = " " + stats[i][1];
            int lw = Ui.width(font, label);
            int vw = Ui.boldWidth(font, stats[i][0]);
            Ui.text(g, font, label, right - lw, py + 18,
                    Ui.withAlpha(0xFF8B9099, alpha));
            Ui.bold(g, font, stats[i][0], right - lw - vw, py + 18,
                    Ui.withAlpha(0xFFF4F5F7, alpha));
            right -= lw + vw + 14;
        }
    }

    private int chip(GuiGraphicsExtractor g, String label, AdventureLog.Type type, int x, int y, int mouseX, int mouseY, float alpha) {
        // The "All" chip passes a null type, so it shows as selected while filter is null.
        boolean selected = this.filter == type;
        // A selected chip is measured with the bold width so the pill fits the bold label.
        int w = (selected ? Ui.boldWidth(font, label) : Ui.width(font, label)) + 16;
        boolean hover = Ui.inside(mouseX, mouseY, x, y, x + w, y + 17);
        // The animation target is 1 when selected, 0.5 when hovered and 0 otherwise, keyed per
        // label.
        float h = Ui.animate("adventurelog:chip:" + label,
                selected ? 1.0F : hover ? 0.5F : 0.0F, 0.5F);
        if (h > 0.01F) {
            Ui.roundRect(g, x, y, x + w, y + 17, 5.0F,
                    Ui.withAlpha(selected ? 0xFF2C2E33 : 0x14FFFFFF, Math.min(1.0F, h) * alpha));
        }
        if (selected) {
            Ui.bold(g, font, label, x + 8, y + 5, Ui.withAlpha(0xFFF4F5F7, alpha));
        } else {
            Ui.text(g, font, label, x + 8, y + 5,
                    Ui.withAlpha(Ui.lerp(h * 2.0F, 0xFF8B9099, 0xFFF4F5F7), alpha));
        }
        // Choosing a filter also sends scrollTarget back to 0, so the new list starts at its top.
        hits.add(new Hit(x, y, x + w, y + 17, () -> {
            filter = type;
            scrollTarget = 0.0F;
        }));
        return x + w + 4;
    }

    private int drawEntries(GuiGraphicsExtractor g, List<AdventureLog.Entry> all, int left, int top, int right, int mouseX, int mouseY, float alpha) {
        // Each early return reports 20 as the content height of its single line of text.
        if (!AdventureLog.active()) {
            Ui.text(g, font, "Join a world to see its Adventure Log.", left, top + 6,
                    Ui.withAlpha(0xFF8B9099, alpha));
            return 20;
        }
        List<AdventureLog.Entry> shown = new ArrayList<>();
        // Iterates from the end so the newest-appended entries come first and the filter keeps
        // that order.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (filter == null || all.get(i).type() == filter) shown.add(all.get(i));
        }
        if (shown.isEmpty()) {
            String empty = filter == null
                    ? "Nothing logged yet. Deaths, bosses, rare finds and advancements will show up here."
                    : "No " + filter.label().toLowerCase() + " logged yet.";
            Ui.text(g, font, empty, left, top + 6, Ui.withAlpha(0xFF8B9099, alpha));
            return 20;
        }
        // Rows that are partly scrolled out stay under the cursor in x, and this check blocks
        // hover and clicks outside the visible band.
        boolean mouseInList = mouseY >= listTop && mouseY < listBottom;
        LocalDate today = LocalDate.now();
        LocalDate currentDay = null;
        int y = top;
        for (AdventureLog.Entry entry : shown) {
            // Days are computed in the system time zone, and a header is emitted whenever an
            // entry's day differs from the previous entry's.
            LocalDate day = Instant.ofEpochMilli(entry.time())
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            if (!day.equals(currentDay)) {
                currentDay = day;
                String label = day.equals(today) ? "Today"
                        : day.equals(today.minusDays(1)) ? "Yesterday" : day.format(DAY);
                // Headers and rows outside the band are not drawn, but y still advances, so the
                // returned height covers every entry.
                if (y + DAY_HEADER > listTop && y < listBottom) {
                    Ui.bold(g, font, label, left, y + 6, Ui.withAlpha(0xFF5D6169, alpha));
                }
                y += DAY_HEADER;
            }
            if (y + ROW > listTop && y < listBottom) {
                drawRow(g, entry, left - 6, y, right, mouseX, mouseY, mouseInList, alpha);
            }
            y += ROW + 2;
        }
        return y - top;
    }

    private void drawRow(GuiGraphicsExtractor g, AdventureLog.Entry entry, int x1, int y1, int x2, int mouseX, int mouseY, boolean mouseInList, float alpha) {
        boolean hover = mouseInList && Ui.inside(mouseX, mouseY, x1, y1, x2, y1 + ROW);
        // Glide the 'saves as a waypoint' hover tint in only while the cursor
        // is actually over a row that can be clicked.
        String key = "adventurelog:row:" + entry.time() + entry.title();
        // The key joins time and title, so two entries with the same time and title share one
        // hover animation.
        float h = Ui.animate(key, hover && entry.hasPosition() ? 1.0F : 0.0F, 0.5F);
        if (h > 0.01F) {
            Ui.roundRect(g, x1, y1, x2, y1 + ROW, 5.0F,
                    Ui.withAlpha(0xFF1E1F23, h * alpha));
        }
        // A small type-coloured dot.
        Ui.roundRect(g, x1 + 8, y1 + 8, x1 + 14, y1 + 14, 3.0F,
                Ui.withAlpha(entry.type().color(), alpha));

        int textX = x1 + 22;
        String time = Instant.ofEpochMilli(entry.time())
                .atZone(ZoneId.systemDefault()).format(TIME);
        String place = entry.place();
        // The right column is as wide as the wider of time and place, and maxText leaves a 12-unit
        // gap on each side of the title and detail text.
        int rightColumn = Math.max(Ui.width(font, time), Ui.width(font, place));
        int maxText = (x2 - 12 - rightColumn) - textX - 12;

        Ui.bold(g, font, Ui.ellipsize(font, entry.title(), maxText, true),
                textX, y1 + 5, Ui.withAlpha(0xFFF4F5F7, alpha));
        // The detail line is skipped when it is empty or just repeats the title.
        if (!entry.detail().isEmpty() && !entry.detail().equals(entry.title())) {
            Ui.text(g, font, Ui.ellipsize(font, entry.detail(), maxText, false),
                    textX, y1 + 17, Ui.withAlpha(0xFF8B9099, alpha));
        }

        Ui.text(g, font, time, x2 - 8 - Ui.width(font, time), y1 + 5,
                Ui.withAlpha(0xFF5D6169, alpha));
        if (!place.isEmpty()) {
            Ui.text(g, font, place, x2 - 8 - Ui.width(font, place), y1 + 17,
                    Ui.withAlpha(0xFF8B9099, alpha));
        }

        if (entry.hasPosition() && mouseInList) {
            // The click rectangle is clipped to the list band, so a half-visible row is clickable
            // only on its visible part.
            int top = Math.max(y1, listTop);
            int bottom = Math.min(y1 + ROW, listBottom);
            if (bottom > top) hits.add(new Hit(x1, top, x2, bottom, () -> saveWaypoint(entry)));
        }
    }

    private void saveWaypoint(AdventureLog.Entry entry) {
        // Runs of characters other than letters and digits become one underscore, then one leading
        // and one trailing underscore are removed; "Killed by Zombie!" becomes "Killed_by_Zombie".
        String name = entry.title().replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_|_$", "");
        // A title with no letters or digits leaves an empty name, which falls back to "Log".
        if (name.isEmpty()) name = "Log";
        WaypointManager.add(new Waypoint(name, entry.x(), entry.y(), entry.z(),
                entry.dimension(), entry.type().color(), false, System.currentTimeMillis()));
        GoonChat.info("Saved '" + name + "' as a waypoint ("
                + entry.x() + " " + entry.y() + " " + entry.z() + ")");
    }

    private void drawScrollbar(GuiGraphicsExtractor g, int x, float alpha) {
        int view = listBottom - listTop;
        // Example: with a view of 262 and a contentHeight of 400, maxScroll = 400 - 262 + 8 = 146.
        int maxScroll = Math.max(0, contentHeight - view + 8);
        // Clamping happens here, after the content is measured, so mouseScrolled can overshoot
        // without any check.
        scrollTarget = Math.max(0.0F, Math.min(maxScroll, scrollTarget));
        if (maxScroll <= 0) return;
        // The thumb keeps the view's share of the padded content and is at least 24 units tall;
        // with the numbers above, 262 * 262 / 408 = 168.
        int thumb = Math.max(24, view * view / (contentHeight + 8));
        // The thumb is positioned from the animated scroll, so it glides along with the list.
        int thumbY = listTop + Math.round((view - thumb) * (scroll / maxScroll));
        Ui.roundRect(g, x, thumbY, x + 3, thumbY + thumb, 2.0F,
                Ui.withAlpha(0x33FFFFFF, alpha));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x() / s;
        double my = event.y() / s;
        // Searches from the last-added hit, so where rectangles overlap, the one drawn later wins.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (!Ui.inside(mx, my, hit.x1, hit.y1, hit.x2, hit.y2)) continue;
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            hit.action.run();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves the target by 30 units, and scrolling up lowers it; drawScrollbar
        // clamps the result on the next frame.
        scrollTarget -= (float) scrollY * 30.0F;
        return true;
    }

    @Override
    public void onClose() {
        // Returns to the screen this one was opened from.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the log is open.
        return false;
    }

    /**
     * A clickable rectangle in virtual units and the action that runs when it is clicked.
     */
    private record Hit(int x1, int y1, int x2, int y2, Runnable action) {
    }
}
