/*
 * Builds and draws the in-game pause menu on a scaled virtual canvas, and runs the action of
 * whichever button is clicked. init rebuilds the rows from the current game state: whether there
 * is a player, whether Mod Menu is loaded, whether a singleplayer world exists and whether the
 * server is local. It then flattens those rows into one entry list in row order. Each render sizes
 * the frame from the row count, lays out every entry and stores its bounds on that entry.
 * mouseClicked hit-tests those stored bounds after dividing the event position by the same scale.
 * openedAt is set only once and drives every fade and slide.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudRenderUtil;
import dev.zalvidor.client.tracker.SessionStats;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The in-world pause menu.
 *
 * <p>A glass pane rides over the paused world with a meta strip reporting
 * where you are and how long you have been in it, and every action the pause
 * offers, laid out in balanced tiers rather than a stack of identical rows.
 * A small session-stats card floats beside the pane when it is wide enough.
 */
public class GoonPauseScreen extends Screen implements GoonScreen {

    /** One row of one or two entries. */
    private record Row(List<Entry> entries) {
        /**
         * Convenience constructor; List.of makes the entry list immutable and rejects null
         * entries.
         */
        Row(Entry... entries) {
            this(List.of(entries));
        }
    }

    /**
     * Label, style and action are fixed at construction, while x, y and w are rewritten on every
     * render and read back by mouseClicked, so clicks are tested against the layout of the latest
     * frame.
     */
    private static final class Entry {
        private final String label;
        private final Menus.Style style;
        private final Runnable action;
        private float x, y, w;

        private Entry(String label, Menus.Style style, Runnable action) {
            this.label = label;
            this.style = style;
            this.action = action;
        }
    }

    /**
     * Width of the button column in virtual units. A one-entry row fills it, while a two-entry row
     * splits it into (210 - 6) / 2 = 102 per cell. It also positions the divider and caps the
     * width of the meta text.
     */
    private static final float COLUMN = 210f;
    private static final float GAP = 6f;

    /**
     * Rows hold the grouped layout and entries holds the same objects flattened for hit-testing;
     * init rebuilds both lists together.
     */
    private final List<Row> rows = new ArrayList<>();
    private final List<Entry> entries = new ArrayList<>();
    private long openedAt;
    private float frameX, frameY, frameW, frameH;
    /**
     * scale maps virtual units to window pixels, and vw and vh give the window size in virtual
     * units.
     */
    private float scale = 1.0f, vw, vh;

    public GoonPauseScreen() {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        // Only the first init records the open time, so a later init (after a resize, or on
        // returning from a child screen that received this screen as its parent) does not replay
        // the entrance animation.
        if (openedAt == 0L) openedAt = System.currentTimeMillis();
        scale = Ui.menuScale(width, height);
        vw = width / scale;
        vh = height / scale;
        // Clearing first keeps a repeated init from appending a second copy of every row.
        rows.clear();
        rows.add(new Row(new Entry("Back to Game", Menus.Style.PRIMARY,
                () -> this.minecraft.gui.setScreen(null))));
        rows.add(new Row(
                new Entry("Goon Client", Menus.Style.NORMAL,
                        () -> this.minecraft.gui.setScreen(new ClickGuiScreen(this))),
                new Entry("Adventure Log", Menus.Style.NORMAL,
                        () -> this.minecraft.gui.setScreen(new AdventureLogScreen(this)))));
        // Advancements and Statistics read the player's connection and stats, so their row is left
        // out when there is no player.
        if (this.minecraft.player != null) {
            rows.add(new Row(
                    new Entry("Advancements", Menus.Style.NORMAL,
                            () -> this.minecraft.gui.setScreen(new net.minecraft.client.gui.screens.advancements.AdvancementsScreen(
                                    this.minecraft.player.connection.getAdvancements(), this))),
                    new Entry("Statistics", Menus.Style.NORMAL,
                            () -> this.minecraft.gui.setScreen(new net.minecraft.client.gui.screens.achievement.StatsScreen(
                                    this, this.minecraft.player.getStats())))));
        }
        Entry options = new Entry("Options", Menus.Style.NORMAL,
                () -> this.minecraft.gui.setScreen(new net.minecraft.client.gui.screens.options.OptionsScreen(
                        this, this.minecraft.options)));
        // Options shares a row with Mods only when modmenu is loaded; otherwise it sits alone at
        // full column width.
        if (net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("modmenu")) {
            rows.add(new Row(options, new Entry("Mods", Menus.Style.NORMAL,
                    () -> this.minecraft.gui.setScreen(
                            dev.zalvidor.client.compat.ModMenuCompat.modsScreen(this)))));
        } else rows.add(new Row(options));
        if (this.minecraft.hasSingleplayerServer() && this.minecraft.level != null) {
            rows.add(new Row(
                    new Entry("World Options", Menus.Style.NORMAL,
                            () -> this.minecraft.gui.setScreen(
                                    new net.minecraft.client.gui.screens.WorldOptionsScreen(this, this.minecraft.level))),
                    new Entry("Screenshots", Menus.Style.NORMAL,
                            () -> this.minecraft.gui.setScreen(new ScreenshotScreen(this)))));
        } else {
            rows.add(new Row(new Entry("Screenshots", Menus.Style.NORMAL,
                    () -> this.minecraft.gui.setScreen(new ScreenshotScreen(this)))));
        }
        // The leave action is the same call either way; only its label depends on whether the
        // server is local.
        String leave = this.minecraft.isLocalServer() ? "Save and Quit to Title" : "Disconnect";
        rows.add(new Row(new Entry(leave, Menus.Style.DANGER,
                () -> this.minecraft.disconnectFromWorld(net.minecraft.client.multiplayer.ClientLevel.DEFAULT_QUIT_MESSAGE))));
        // Entries are rebuilt in row order, so the click loop tests them top to bottom and left to
        // right, and the first hit wins.
        entries.clear();
        rows.forEach(row -> entries.addAll(row.entries));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Dim the world as the screen opens, then shade the left edge behind the pane.
        super.extractBackground(gfx, mouseX, mouseY, partialTick);
        // Elapsed time over 300 ms, eased, scales both the dimming fill and the side shade, so the
        // background darkens as the screen opens.
        float p = Ui.easeOutCubic((System.currentTimeMillis() - openedAt) / 300f);
        gfx.fill(0, 0, this.width, this.height, Ui.withAlpha(0x40000000, p));
        Menus.sideShade(gfx, this.width, this.height, 0.55f, 0.75f * p);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        int rawX = mouseX;
        int rawY = mouseY;
        // Mouse coordinates are converted into virtual units to match the scaled pose; the raw
        // values are kept for super.
        mouseX = (int) (mouseX / scale);
        mouseY = (int) (mouseY / scale);
        gfx.pose().pushMatrix();
        gfx.pose().scale(scale, scale);
        // Below 510 virtual units of width, the frame shrinks to 246 and drops both the divider
        // and the session card.
        boolean narrow = vw < 510f;
        // For six rows: 6 * 30 - 6 = 174, plus the extra GAP above the last row, gives 180, so
        // frameH is 252.
        float rowsHeight = rows.size() * (24f + 6f) - 6f + GAP; // includes the gap above the danger row
        frameW = narrow ? 246f : 440f;
        frameH = rowsHeight + 72f;
        frameX = (vw - frameW) / 2f;
        // The frame is centred vertically, but its top never goes above 12 units, even when the
        // window is too short.
        frameY = Math.max(12f, (vh - frameH) / 2f);
        GlassUi.window(gfx, frameX, frameY, frameW, frameH, Menus.stagger(openedAt, 0, 0, 350));

        float cx = frameX + 18f;
        float cy = frameY + 16f;
        // Column divider.
        if (!narrow) Shapes.rect(gfx, frameX + COLUMN + 31f, frameY + 16f,
                frameX + COLUMN + 31.4f, frameY + frameH - 16f, 0x22FFFFFF);

        float p = Menus.stagger(openedAt, 0, 0, 380);
        // The header slides in from 12 units to the left as p goes from 0 to 1.
        float ox = cx - (1f - p) * 12f;
        Ui.logoMark(gfx, font, ox, cy, 20f, p);
        GoonFont.draw(gfx, "Game paused", ox + 28f, cy + 0.5f, 11.5f, GoonFont.Weight.BOLD,
                Ui.withAlpha(0xFFF4F5F7, p), false);
        String world = WaypointManager.worldName();
        // If the world name is empty, the meta line holds only the session duration.
        String meta = (world.isEmpty() ? "" : world + "   ")
                + SessionStats.formatDuration(SessionStats.durationMs()) + " this session";
        meta = Ui.ellipsize(meta, COLUMN, 7.6f, GoonFont.Weight.REGULAR);
        GoonFont.draw(gfx, meta, ox + 28f, cy + 13f, 7.6f, GoonFont.Weight.REGULAR,
                Ui.withAlpha(0xFF8B9099, p), false);

        float startY = cy + 40f;
        int index = 0;
        for (int r = 0; r < rows.size(); r++) {
            Row row = rows.get(r);
            float ry = startY + r * (24f + 6f);
            // The last row is always the leave row, because init adds it last.
            if (r == rows.size() - 1) ry += 6f; // breathing room above the danger row
            float cellW = row.entries.size() == 1 ? COLUMN : (COLUMN - GAP) / 2f;
            float ex = cx;
            for (Entry entry : row.entries) {
                entry.x = ex;
                entry.y = ry;
                entry.w = cellW;
                // index runs across all rows, so each button's stagger delay grows by entry and
                // the buttons cascade in.
                ++index;
                Menus.button(gfx, entry.label, ex, ry, cellW, mouseX, mouseY,
                        Menus.stagger(openedAt, index, 60, 360), entry.style);
                ex += cellW + GAP;
            }
        }

        if (!narrow) {
            drawSessionCard(gfx);
        }
        gfx.pose().popMatrix();
        // super is called after popMatrix and is given the unscaled raw coordinates.
        super.extractRenderState(gfx, rawX, rawY, partialTick);
    }

    private void drawSessionCard(GuiGraphicsExtractor gfx) {
        float p = Menus.stagger(openedAt, 3, 120, 420);
        String[][] stats = {
                {"Played", SessionStats.formatDuration(SessionStats.durationMs())},
                {"Mobs killed", Integer.toString(SessionStats.mobsKilled())},
                {"Deaths", Integer.toString(SessionStats.deaths())},
                {"Blocks mined", Integer.toString(SessionStats.blocksMined())},
                {"Travelled", SessionStats.formatDistance(SessionStats.distance())},
                {"Items picked up", Integer.toString(SessionStats.itemsPickedUp())},
        };
        float w = 170f;
        // A 30-unit header plus 14 units per stat plus an 8-unit margin gives 30 + 84 + 8 = 122
        // for six stats.
        float h = 30 + stats.length * 14 + 8;
        // In a 440-wide frame, the card spans frameX + 256 to frameX + 426, to the right of the
        // button column (which ends at frameX + 228) and the divider (at frameX + 241). It slides
        // 8 units left as p reaches 1.
        float x = frameX + frameW - w - 14f + (1f - p) * 8f;
        float y = frameY + 56f;
        GlassUi.window(gfx, x, y, w, h, p);
        GoonFont.draw(gfx, "This session", x + 12f, y + 11f, 8.6f, GoonFont.Weight.BOLD,
                Ui.withAlpha(0xFFF4F4F4, p), false);
        Shapes.rect(gfx, x + 10f, y + 24f, x + w - 10f, y + 24.4f, Ui.withAlpha(0x22FFFFFF, p));
        float row = y + 30f;
        // Values use the accent colour, forced opaque, mixed with near-white.
        int value = HudRenderUtil.mixColor(Ui.accent() | 0xFF000000, 0xFFF4F4F4, 0.38f);
        for (String[] stat : stats) {
            GoonFont.draw(gfx, stat[0], x + 12f, row, 7.4f, GoonFont.Weight.ONEST_MEDIUM,
                    Ui.withAlpha(0xFFC7CBD3, 0.85f * p), false);
            // Values are measured so they can be right-aligned 12 units inside the card edge.
            float vwid = GoonFont.width(stat[1], 7.4f, GoonFont.Weight.ONEST_MEDIUM);
            GoonFont.draw(gfx, stat[1], x + w - 12f - vwid, row, 7.4f,
                    GoonFont.Weight.ONEST_MEDIUM, Ui.withAlpha(value, p), false);
            row += 14f;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The event position is in window pixels, so it is divided by scale to compare with the
        // stored virtual bounds.
        double x = event.x() / scale;
        double y = event.y() / scale;
        for (Entry entry : entries) {
            // The height of 24 matches the button height used in the 30-unit row pitch.
            if (Ui.inside(x, y, entry.x, entry.y, entry.x + entry.w, entry.y + 24)) {
                this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
                entry.action.run();
                return true;
            }
        }
        // Clicks that miss every entry fall through to the default handling.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }
}
