/*
 * Renders a full-screen module browser with two views: a workspace grid of module cards with
 * category tabs, a search box and state filters, and a settings panel for one module. Every frame
 * rebuilds a list of clickable rectangles (hits) while drawing, and mouseClicked tests them
 * newest-first, so input always matches what was last drawn. Drawing runs in a virtual canvas
 * scaled by s and by an open/close animation; inputX and inputY undo that transform for mouse
 * input. Switching views, searching, binding shortcuts, and dragging sliders or scrollbars all go
 * through shared fields. Closing starts a timed fade, and the render loop hands control back to
 * the parent screen once the fade ends.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.GoonKeys;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.input.ModuleBindings;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.module.setting.Setting;
import dev.zalvidor.client.modules.utility.Interface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The screen has three visible states: the workspace (settingsFor null), the settings panel
 * (settingsFor set), and the crossfade between them, which is tracked by renderedView.
 */
public class ClickGuiScreen extends Screen implements GoonScreen {

    /**
     * Durations in milliseconds for the open and close animations, read by extractRenderState.
     */
    private static final long OPEN_MS = 240;
    private static final long CLOSE_MS = 150;

    private static final float TITLE = 12.5f;
    private static final float NAME = 9.2f;
    private static final float BODY = 8.2f;
    private static final float SMALL = 7.4f;

    /**
     * A null value stands for the "All" tab. Because the field is static, the chosen tab is shared
     * by every instance and survives reopening the screen within the same run.
     */
    private static Category selected = null;

    private enum Filter { ALL, ENABLED, FAVORITES }
    /**
     * This filter is also static, so it persists across openings. It is applied on top of the tab
     * or search match in visibleModules.
     */
    private static Filter filter = Filter.ALL;

    private final Screen parent;
    private final String version;

    /**
     * s is the canvas scale from GlassUi; vw and vh are the screen size divided by s, and all
     * layout below works in these units.
     */
    private float s = 1f, vw, vh;
    /**
     * Bounds of the settings panel (x, y, width, height), computed in init.
     */
    private float px, py, pw, ph;
    /**
     * Left, right, top and bottom of the panel's scrollable content area. Every content hit is
     * clipped to this rectangle.
     */
    private float cl, cr, ctop, cbot;

    /**
     * Each card row takes CARD_H + CARD_GAP = 98 units. Grid height, scroll steps and keyboard
     * scrolling are all derived from this pitch.
     */
    private static final float CARD_H = 90f, CARD_GAP = 8f;
    private float winX, winY, winW, winH;
    /**
     * gl..gb is the grid viewport, gridMax is the largest scroll offset, gridScroll is the
     * animated offset drawn this frame, and gridTarget is the offset it moves toward.
     */
    private float gl, gr, gt, gb, gridMax, gridScroll, gridTarget;
    private boolean gridDragging;
    /**
     * Distance from the thumb top to the point where the grid scrollbar was grabbed, so dragging
     * keeps that point under the cursor.
     */
    private float gridGrab;

    /**
     * Current query. charTyped caps it at 32 chars, and while it is non-blank it replaces the
     * category tab as the module filter.
     */
    private String search = "";
    private boolean searching;

    /**
     * Cleared at the start of each frame and refilled while drawing. Entries added later sit on
     * top, because mouseClicked scans from the end.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Cache of wrapped lines, keyed by text, rounded width, size and line limit. wrap empties it
     * once it holds 256 entries.
     */
    private final Map<String, List<String>> wrapCache = new HashMap<>();

    /**
     * Scale and vertical offset applied by the open/close animation in the last frame. inputX and
     * inputY read them to map the mouse back into canvas space.
     */
    private float renderScale = 1f, renderRise;

    private static final class Row {
        final float h; final RowDrawer draw;
        Row(float h, RowDrawer d) { this.h = h; this.draw = d; }
    }
    @FunctionalInterface private interface RowDrawer { void draw(float y, boolean mouseOver); }
    /**
     * Receives the mouse button and the canvas-space mouse position. In this screen button 1
     * toggles, 2 favorites and 3 opens settings, matching the hints row.
     */
    @FunctionalInterface private interface Click { void click(int button, double mx, double my); }

    /**
     * Module whose settings are open, or null on the workspace.
     */
    private Module settingsFor;
    /**
     * Last module whose settings were opened. It stays set after leaving, so the panel can keep
     * drawing while it fades out.
     */
    private Module lastSettings;
    private float scroll, scrollTarget, contentHeight;
    /**
     * Time of the last settings scroll. drawScrollbar uses it to fade the scrollbar.
     */
    private long lastScrollAt;
    /**
     * closingAt stays 0 until onClose starts the close animation. openedAt is set only once, on
     * the first init.
     */
    private long openedAt, closingAt, viewChangedAt;
    /**
     * Animated view value from the last frame: 0 is the workspace and 1 is the settings panel.
     * Several input handlers act only at these ends.
     */
    private float renderedView;

    /**
     * Module whose toggle shortcut is being captured. While set, keyPressed sends every key to
     * ModuleBindings.
     */
    private Module bindingFor;
    /**
     * Card focused with the arrow keys. It is reset by mouse clicks, scrolling and view changes.
     */
    private Module keyboardModule;
    private String bindMessage = "";

    /**
     * Slider being dragged. dragX and dragWidth store its track's left edge and width, captured
     * when the drag starts, so updateSlider can turn a mouse x into a fraction.
     */
    private NumberSetting dragging;
    private float dragX, dragWidth;
    private boolean draggingScrollbar;
    private float scrollbarGrab;

    /**
     * Set by drawCard when a hovered card's text was cut. drawHelp shows it after a delay tracked
     * by lastHelp and helpSince.
     */
    private String tooltipText;
    private String lastHelp = "";
    private String resetArmed = "";
    private long helpSince, resetAt;
    /**
     * Set after a key press is handled, so the character event that follows the same key is
     * swallowed instead of typed into the search.
     */
    private boolean suppressCharacter;

    /**
     * The version label is read from the "zalvidor" mod container's metadata through the Fabric
     * loader. It falls back to "dev" when no container is found.
     */
    public ClickGuiScreen(Screen parent) {
        super(Component.literal("Goon Client"));
        this.parent = parent;
        this.version = FabricLoader.getInstance().getModContainer("zalvidor")
            .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("dev");
    }

    /**
     * Runs when the screen opens and again on every resize. It recomputes all layout and then
     * snaps the keyed animations to their targets, so a resize does not play a transition.
     */
    @Override
    protected void init() {
        clearInputState();
        s = GlassUi.canvasScale(width, height);
        GlassUi.hideHud(minecraft);
        // Converting to virtual units first lets every later size work in canvas units, whatever
        // the window's pixel size.
        vw = width / s; vh = height / s;
        layoutWindow();

        // The panel is at most 240 wide. Its height is clamped to 150..252 with the minimum
        // applied last, so 150 holds even on small screens. Example: vh = 300 gives min(244, 252)
        // = 244.
        pw = Math.min(vw - 48, 240f);
        ph = Math.max(150f, Math.min(vh - 56, 252f));
        // Centred horizontally; shifted 8 down from vertical centre.
        px = (vw - pw) / 2f; py = (vh - ph) / 2f + 8f;

        cl = px + 9; cr = px + pw - 12;
        // Content starts 43 below the panel top, under the title row and the enabled/favorite
        // strip drawn by drawSettingsHeader.
        ctop = py + 43; cbot = py + ph - 7;
        Ui.snap("cg:view", settingsFor == null ? 0f : 1f);
        renderedView = settingsFor == null ? 0f : 1f;
        Ui.snap("cg:grid", gridTarget);
        // A resize changes the viewport height, so the scroll target is clamped again before it is
        // snapped.
        scrollTarget = Math.max(0, Math.min(maxScroll(), scrollTarget));
        Ui.snap("cg:scroll", scrollTarget);
        // Guarded so a resize does not restart the open animation.
        if (openedAt == 0f) { openedAt = System.currentTimeMillis(); viewChangedAt = openedAt; }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int realMouseX, int realMouseY, float delta) {
        hits.clear();
        tooltipText = null;
        int mouseX = (int) (realMouseX / s), mouseY = (int) (realMouseY / s);
        long now = System.currentTimeMillis();

        // Open progress from 0 to 1. While closing it runs backwards over CLOSE_MS from the moment
        // onClose set closingAt; otherwise it runs forwards over OPEN_MS from openedAt.
        float open = closingAt > 0
            ? 1f - Ui.easeOutCubic((now - closingAt) / (float) CLOSE_MS)
            : Ui.easeOutCubic((now - openedAt) / (float) OPEN_MS);
        // When the close fade is done, the switch to the parent is queued through
        // minecraft.execute instead of being made in the middle of rendering.
        if (open <= 0f && closingAt > 0) minecraft.execute(() -> minecraft.gui.setScreen(parent));

        open = Math.max(0f, open);
        // This local s (the animation scale) shadows the canvas-scale field, which is why the pose
        // code below uses this.s for the canvas. Scale grows from 0.965 to 1 and the rise shrinks
        // from 8 to 0; at open = 0.5 they are 0.9825 and 4.
        float s = 0.965f + 0.035f * open;
        renderScale = s;
        renderRise = (1f - open) * 8f;
        // Mouse coordinates are mapped through the same transform the pose applies below, using
        // the scale and rise just stored.
        mouseX = (int) inputX(realMouseX); mouseY = (int) inputY(realMouseY);
        guiGraphics.pose().pushMatrix();
        // Canvas scale first, then scale by the animation about the canvas centre, shifted down by
        // the rise. inputX and inputY invert exactly this sequence.
        guiGraphics.pose().scale(this.s, this.s);
        guiGraphics.pose().translate(vw / 2f, vh / 2f + (1f - open) * 8f);
        guiGraphics.pose().scale(s, s);
        guiGraphics.pose().translate(-vw / 2f, -vh / 2f);

        float view = Ui.animate("cg:view", settingsFor != null ? 1f : 0f, 0.55f);
        renderedView = view;
        // The workspace accepts clicks only when it is fully shown and the screen is not closing;
        // during a crossfade its cards draw without hits.
        boolean navigationIdle = settingsFor == null && view < 0.001f && closingAt == 0f;

        // The workspace fades out as the view moves toward the settings panel, and is skipped
        // entirely once the panel has fully covered it.
        if (view < 0.999f)
            drawWorkspace(guiGraphics, mouseX, mouseY, open * (1f - view), now, navigationIdle);

        // Falling back to lastSettings keeps the panel drawing its old content while it fades out
        // after leaving settings.
        Module page = settingsFor != null ? settingsFor : lastSettings;
        if (view > 0.001f && page != null) {
            float alpha = open * view;
            GlassUi.window(guiGraphics, px, py, pw, ph, alpha);
            Shapes.roundRect(guiGraphics, px + 0.5f, py + 0.5f, px + pw - 0.5f, py + 22.5f,
                6.5f, Ui.withAlpha(0xFFFFFFFF, 0.05f * alpha));

            // The content height is measured each frame, before clamping, so maxScroll reflects
            // the current settings.
            contentHeight = measureContentHeight();
            scrollTarget = Math.max(0, Math.min(maxScroll(), scrollTarget));

            // The animated value is clamped too, because the maximum can shrink below an in-flight
            // value.
            scroll = Math.max(0, Math.min(maxScroll(), Ui.animate("cg:scroll", scrollTarget, 0.55f)));
            // Outer scissor for the whole panel; clipContent then pushes a narrower one for the
            // scrolling rows. The two disableScissor calls below close these two in turn.
            guiGraphics.enableScissor((int) Math.ceil(px + 1), (int) Math.ceil(py + 1),
                (int) Math.floor(px + pw - 1), (int) Math.floor(py + ph - 1));
            drawSettingsHeader(guiGraphics, page, mouseX, mouseY, alpha, 0);
            clipContent(guiGraphics);
            // Rows become interactive only when this is the open module, the view has fully
            // settled on settings, and the screen is not closing.
            drawSettings(guiGraphics, page, mouseX, mouseY, alpha, 0,
                settingsFor != null && view > 0.999f && closingAt == 0f);
            guiGraphics.disableScissor();
            guiGraphics.disableScissor();

            if (settingsFor != null && view > 0.999f && closingAt == 0f)
                drawScrollbar(guiGraphics, alpha, now);
        }
        // Navigation and help are drawn last so they sit on top and their hits win over anything
        // beneath them.
        drawNavigation(guiGraphics, mouseX, mouseY, open);
        drawHelp(guiGraphics, mouseX, mouseY, open, now);
        guiGraphics.pose().popMatrix();
        super.extractRenderState(guiGraphics, realMouseX, realMouseY, delta);
    }

    /**
     * Draws a magnifier glyph: a rounded square ring plus three small dots stepping 0.8 apart
     * diagonally from its lower-right corner.
     */
    private void magnifier(GuiGraphicsExtractor g, float cx, float cy, int color) {
        Shapes.outline(g, cx - 3.6f, cy - 3.6f, cx + 2.6f, cy + 2.6f, 3.1f, color);
        for (int i = 0; i < 3; i++) {
            float d = 2.4f + i * 0.8f;
            Shapes.roundRect(g, cx + d - 0.5f, cy + d - 0.5f, cx + d + 0.6f, cy + d + 0.6f,
                0.5f, color);
        }
    }

    /**
     * A non-blank query overrides the category tab and matches names or descriptions
     * case-insensitively through Locale.ROOT. A blank query uses the tab, where null means every
     * category. The state filter then drops disabled modules for ENABLED and non-favorites for
     * FAVORITES.
     */
    private List<Module> visibleModules() {
        String query = search.trim().toLowerCase(Locale.ROOT);
        List<Module> shown = new ArrayList<>();
        for (Module m : ModuleManager.all()) {
            boolean inView = query.isEmpty()
                ? selected == null || m.category() == selected
                : m.name().toLowerCase(Locale.ROOT).contains(query)
                    || m.description().toLowerCase(Locale.ROOT).contains(query);
            if (!inView
                || (filter == Filter.ENABLED && !m.isEnabled())
                || (filter == Filter.FAVORITES && !m.isFavorite())) continue;
            shown.add(m);
        }
        return shown;
    }

    /**
     * The grid has a fixed three columns. Layout, culling and arrow-key movement all take the
     * count from here.
     */
    private int columns() {
        return 3;
    }

    /**
     * The workspace window is at most 440 by 270, keeps at least 24 and 32 units of margin on each
     * side, and is centred.
     */
    private void layoutWindow() {
        winW = Math.min(vw - 48, 440f);
        winH = Math.min(vh - 64, 270f);
        winX = (vw - winW) / 2f; winY = (vh - winH) / 2f;
    }

    private static Icons.Icon categoryIcon(Category c) {
        // Categories without their own case get the sliders icon.
        return switch (c) {
            case HUD -> Icons.Icon.MONITOR; case COMBAT -> Icons.Icon.SWORDS;
            case VISUAL -> Icons.Icon.EYE; case INVENTORY -> Icons.Icon.BACKPACK;
            case WORLD -> Icons.Icon.GLOBE; default -> Icons.Icon.SLIDERS;
        };
    }

    private static Icons.Icon moduleIcon(Module m) {
        // Icons are chosen by module id. Ids not listed fall back to the category's icon from
        // Icons.forCategory.
        return switch (m.id()) {
            case "ping", "discord_rpc" -> Icons.Icon.SATELLITE;
            case "fps", "fps_graph", "cps", "frame_graph", "attack_indicator" -> Icons.Icon.GAUGE;
            case "memory", "hardware", "hardware_usage" -> Icons.Icon.CHIP;
            case "clock", "cooldowns", "session_stats", "world_time", "server_watch" -> Icons.Icon.TIMER;
            case "minimap", "world_map", "waypoint_list", "death_tracker" -> Icons.Icon.PIN;
            case "coordinates", "block_info", "chunk_borders", "block_focus" -> Icons.Icon.CUBE;
            case "potions", "boss_prep" -> Icons.Icon.FLASK;
            case "armor", "shield_status", "item_guard" -> Icons.Icon.SHIELD;
            case "target", "totem_alerts", "danger_meter" -> Icons.Icon.HEART;
            case "inventory_hud", "container_preview", "loot_tracker", "item_counter" -> Icons.Icon.BRIEFCASE;
            case "keystrokes", "toggle_sprint", "toggle_sneak", "active_modules" -> Icons.Icon.KEYBOARD;
            case "speed", "compass", "freelook", "camera_comfort" -> Icons.Icon.WIND;
            case "light_level", "fullbright", "weather_changer", "time_changer" -> Icons.Icon.EYE;
            case "tool_saver", "pickup_notifier", "notifications" -> Icons.Icon.WARNING;
            case "crosshair", "view_model", "interface" -> Icons.Icon.COG;
            case "schematics", "adventure_log" -> Icons.Icon.FOLDER;
            default -> Icons.forCategory(m.category());
        };
    }

    /**
     * A pill button. Its highlight goes to 1 when active, 0.5 when hovered and 0 otherwise, and it
     * only reacts to button 1 when actionable.
     */
    private void menuChip(GuiGraphicsExtractor g, String key, String label,
                          float x, float y, float w, float h,
                          int mx, int my, float alpha, boolean active,
                          boolean actionable, Runnable action) {
        boolean hover = actionable && Ui.inside(mx, my, x, y, x + w, y + h);
        float appear = Ui.animate("cg:chip:" + key, active ? 1f : hover ? 0.5f : 0f, 0.6f);
        Shapes.roundRect(g, x, y, x + w, y + h, 3.5f, Ui.withAlpha(
            active ? Ui.withAlpha(Ui.accent(), 0.28f) : 0x24FFFFFF, alpha * appear));
        if (active) Shapes.roundRect(g, x + 5, y + h - 1.5f, x + w - 5, y + h - 0.6f,
            0.45f, Ui.withAlpha(Ui.accent(), alpha));
        float size = 6.2f;
        text(g, label, x + (w - GoonFont.width(label, size, GoonFont.Weight.MEDIUM)) / 2,
            y + (h - size) / 2 - 0.2f, size, GoonFont.Weight.MEDIUM,
            Ui.withAlpha(Ui.lerp(appear, 0xFFB8BBC6, 0xFFFFFFFF), alpha));
        if (actionable) hits.add(new Hit(x, y, x + w, y + h, (b, mcx, mcy) -> { if (b == 1) action.run(); }));
    }

    /**
     * Draws the workspace window: header, tabs, card grid with its scrollbar, and footer. Hits are
     * registered only when actionable, which extractRenderState sets only while the workspace is
     * fully shown and the screen is not closing.
     */
    private void drawWorkspace(GuiGraphicsExtractor g, int mx, int my,
                               float alpha, long now, boolean actionable) {
        List<Module> shown = visibleModules();
        GlassUi.window(g, winX, winY, winW, winH, alpha);
        int accent = Ui.accent();

        Ui.logoMark(g, font, winX + 11, winY + 7, 17, alpha);
        text(g, "GOON", winX + 34, winY + 9, 8.3f, GoonFont.Weight.BOLD,
            Ui.withAlpha(0xFFFFFFFF, alpha));
        float goonWidth = GoonFont.width("GOON", 8.3f, GoonFont.Weight.BOLD);
        text(g, "CLIENT", winX + 37 + goonWidth, winY + 9, 8.3f, GoonFont.Weight.BOLD,
            Ui.withAlpha(accent, alpha));
        text(g, "v" + version, winX + 34, winY + 20, 4.8f, GoonFont.Weight.REGULAR,
            Ui.withAlpha(0xFFB8BBC6, alpha));

        // rx is the left edge of the 91-wide search box, kept 17 from the window's right edge with
        // a gap before the close button. The Settings and Wardrobe chips are placed further left
        // of it.
        float rx = winX + winW - 17 - 102;
        float barY = winY + 9;
        menuChip(g, "settings", "Settings", rx - 98, barY, 44, 13, mx, my, alpha, false, actionable,
            () -> minecraft.gui.setScreen(new StudioScreen(this, StudioScreen.Page.INTERFACE)));
        menuChip(g, "wardrobe", "Wardrobe", rx - 51, barY, 47, 13, mx, my, alpha, false, actionable,
            () -> minecraft.gui.setScreen(new CosmeticsScreen(this)));

        GlassUi.searchBox(g, rx, barY, 91, 13, search, searching, alpha);
        if (actionable)
            hits.add(new Hit(rx, barY, rx + 91, barY + 13, (b, mcx, mcy) -> searching = true));

        float closeX = winX + winW - 22;
        boolean closeHover = actionable && Ui.inside(mx, my, closeX, barY, closeX + 13, barY + 13);
        Shapes.roundRect(g, closeX, barY, closeX + 13, barY + 13, 3f,
            Ui.withAlpha(0xFFFFFFFF, alpha * (closeHover ? 0.15f : 0.05f)));
        Icons.draw(g, Icons.Icon.CLOSE, closeX + 3, barY + 3, 7, Ui.withAlpha(0xFFD3D5DD, alpha));
        if (actionable) hits.add(new Hit(closeX, barY, closeX + 13, barY + 13,
            (b, mcx, mcy) -> { if (b == 1) onClose(); }));

        Shapes.rect(g, winX + 10, winY + 30, winX + winW - 10, winY + 30.4f,
            Ui.withAlpha(0x25FFFFFF, alpha));
        // Seven equal tabs: "All" plus the first six Category constants in declaration order. With
        // winW = 440, each tab is 416 / 7 ≈ 59.4 wide, drawn 2 narrower to leave a gap.
        float tabW = (winW - 24) / 7f;
        float tabY = winY + 34;
        for (int i = 0; i < 7; i++) {
            Category category = i == 0 ? null : Category.values()[i - 1];
            String label = category == null ? "All" : category.displayName();
            // A tab shows as active only while the search is blank, because a query replaces the
            // tab filter. Clicking a tab also clears the query.
            menuChip(g, "category:" + i, label, winX + 12 + i * tabW, tabY, tabW - 2, 15,
                mx, my, alpha, search.isBlank() && selected == category, actionable,
                () -> { selected = category; search = ""; searching = false; changeView(); });
        }

        // The grid runs from below the tabs down to 26 above the window bottom, leaving room for
        // the footer.
        gl = winX + 12; gr = winX + winW - 12; gt = winY + 56; gb = winY + winH - 26;
        int cols = columns();
        // Width reserves 5 for the scrollbar and 8 per gap between columns. Example: gr - gl = 416
        // gives (416 - 5 - 16) / 3 ≈ 131.7 per card.
        float cw = (gr - gl - 5 - 8 * (cols - 1)) / cols;
        // Rows are found by ceiling division. Example: 7 modules give 3 rows, so content = 3 × 98
        // − 8 = 286, with no gap after the last row.
        int rows = (shown.size() + cols - 1) / cols;
        float content = Math.max(0, rows * (CARD_H + CARD_GAP) - CARD_GAP);
        float viewport = gb - gt;
        gridMax = Math.max(0, content - viewport);
        // gridTarget is clamped every frame, because a new filter or search can shrink gridMax
        // below it.
        gridTarget = Math.clamp(gridTarget, 0, gridMax);
        gridScroll = Math.clamp(Ui.animate("cg:grid", gridTarget, 0.62f), 0, gridMax);
        g.enableScissor((int) Math.ceil(gl), (int) Math.ceil(gt), (int) Math.floor(gr), (int) Math.floor(gb));
        if (shown.isEmpty())
            text(g, search.isBlank() ? "No modules in this view" : "No modules match your search",
                gl + 6, gt + 8, 7f, GoonFont.Weight.REGULAR, Ui.withAlpha(0xFFD3D5DD, alpha));
        for (int i = 0; i < shown.size(); i++) {
            float x = gl + (i % cols) * (cw + 8);
            float y = gt + (i / cols) * (CARD_H + CARD_GAP) - gridScroll;
            // Cards wholly above or below the viewport are skipped; the scissor clips those that
            // are partly visible.
            if (y + CARD_H <= gt || y >= gb) continue;
            drawCard(g, shown.get(i), x, y, cw, mx, my, alpha, actionable);
        }
        g.disableScissor();
        if (gridMax > 0) {
            // The thumb is proportional to the visible share of the content, at least 18 and at
            // most the viewport. Example: viewport 188, content 286 gives 188² / 286 ≈ 123.6.
            float thumb = Math.min(viewport, Math.max(18, viewport * viewport / content));
            // The thumb top moves linearly from gt to gb − thumb as gridScroll goes from 0 to
            // gridMax.
            float thumbY = gt + (viewport - thumb) * gridScroll / gridMax;
            float scrollbarX = gr - 2.4f;
            Shapes.roundRect(g, scrollbarX, gt, scrollbarX + 1.4f, gb, 0.7f, Ui.withAlpha(
                0x28000000, alpha));
            Shapes.roundRect(g, scrollbarX, thumbY, scrollbarX + 1.4f, thumbY + thumb, 0.7f,
                Ui.withAlpha(0x66FFFFFF, alpha));
            // The hit covers the whole track with a few units of slack on each side. Grabbing the
            // thumb keeps the grab offset; clicking the bare track centres the thumb on the cursor
            // before it moves.
            if (actionable) hits.add(new Hit(scrollbarX - 3, gt, scrollbarX + 4, gb, (b, mxx, myy) -> {
                if (b != 1) return; gridDragging = true;
                gridGrab = myy >= thumbY && myy <= thumbY + thumb ? (float) myy - thumbY : thumb / 2f;
                moveGridScrollbar(myy, thumb);
            }));
        }

        float fy = winY + winH - 19f, fx = winX + 12;
        // One chip per Filter value, laid out left to right with 3-unit gaps. The Adventure Log
        // chip and the module count follow from the last x.
        for (Filter f : Filter.values()) {
            String label = f == Filter.ALL ? "Any state" : f == Filter.ENABLED ? "Enabled" : "Favorites";
            float w = f == Filter.ALL ? 45 : 42;
            menuChip(g, "filter:" + f, label, fx, fy, w, 13, mx, my, alpha, filter == f,
                actionable, () -> { filter = f; changeView(); });
            fx += w + 3;
        }
        menuChip(g, "log", "Adventure Log", fx + 6, fy, 62, 13, mx, my, alpha, false,
            actionable, () -> minecraft.gui.setScreen(new AdventureLogScreen(this)));
        text(g, shown.size() + " modules", fx + 78, fy + 4, 5f, GoonFont.Weight.REGULAR,
            Ui.withAlpha(0xFFB8BBC6, alpha));

        // Right-aligned in the footer, 1 above the chips' top so its taller body lines up with
        // them.
        sideButton(g, "Edit HUD layout", Icons.Icon.LAYOUT, winX + winW - 108, fy - 1, 96, 15,
            mx, my, alpha, actionable, () -> minecraft.gui.setScreen(new HudEditorScreen(this)));
    }

    /**
     * A filled accent button. The icon (7 wide) and label are centred as one group, with the label
     * 10 to the right of the icon's left edge.
     */
    private void sideButton(GuiGraphicsExtractor g, String label, Icons.Icon icon,
                            float x, float y, float w, float h, int mx, int my,
                            float alpha, boolean actionable, Runnable action) {
        boolean hover = actionable && Ui.inside(mx, my, x, y, x + w, y + h);
        float hot = Ui.animate("cg:button:" + label, hover ? 1f : 0f, 0.6f);
        int accent = Ui.accent() | 0xFF000000;
        Shapes.panel(g, x, y, x + w, y + h, 4,
            Ui.withAlpha(accent, alpha * (0.68f + 0.18f * hot)),
            Ui.withAlpha(Ui.lerp(0.35f, accent, 0xFFFFFFFF), alpha * 0.6f));
        float size = 6f;
        float textWidth = GoonFont.width(label, size, GoonFont.Weight.BOLD);
        float contentWidth = textWidth + 10f;
        float left = x + (w - contentWidth) / 2f;
        Icons.draw(g, icon, left, y + (h - 7f) / 2f, 7f, Ui.withAlpha(0xFFFFFFFF, alpha));
        text(g, label, left + 10f, y + (h - size) / 2f - 0.2f,
            size, GoonFont.Weight.BOLD, Ui.withAlpha(0xFFFFFFFF, alpha));
        if (actionable) hits.add(new Hit(x, y, x + w, y + h, (b, mcx, mcy) -> { if (b == 1) action.run(); }));
    }

    /**
     * Draws one module card. Hover and the hit rectangle use only the part of the card inside the
     * grid viewport, so the clipped part of a partly scrolled card neither highlights nor
     * responds.
     */
    private void drawCard(GuiGraphicsExtractor g, Module module, float x, float y, float w,
                          int mouseX, int mouseY, float alpha, boolean actionable) {
        float visibleTop = Math.max(y, gt);
        float visibleBottom = Math.min(y + CARD_H, gb);
        boolean hover = actionable && Ui.inside(mouseX, mouseY, gl, gt, gr, gb)
            && Ui.inside(mouseX, mouseY, x, visibleTop, x + w, visibleBottom);
        // A card can look hovered from either the mouse or arrow-key focus; both drive the same
        // highlight animation.
        boolean focused = actionable && module == keyboardModule;
        float hot = Ui.animate("cg:card:hover:" + module.id(), hover || focused ? 1f : 0f, 0.6f);
        float on = Ui.animate("cg:card:on:" + module.id(), module.isEnabled() ? 1f : 0f, 0.55f);
        int accent = Ui.accent() | 0xFF000000;

        int fill = Ui.lerp(hot, 0x7A13151A, 0xA0302731);
        int edge = Ui.lerp(on * 0.45f, Ui.lerp(hot, 0x40FFFFFF, 0x70FFFFFF),
            Ui.withAlpha(accent, 0.65f));
        Shapes.panel(g, x, y, x + w, y + CARD_H, 5, Ui.withAlpha(fill, alpha),
            Ui.withAlpha(focused ? accent : edge, alpha));

        Icons.draw(g, moduleIcon(module), x + (w - 18) / 2f, y + 8 - hot * 0.6f, 18,
            Ui.withAlpha(Ui.lerp(on, 0xFFD0D3DD, 0xFFFFFFFF), alpha));

        // The heart shows for favorites and fades in on hover; it is tinted with the accent colour
        // only for favorites.
        float favoriteHot = Ui.animate("cg:favorite:hover:" + module.id(),
            module.isFavorite() || hover ? 1f : 0f, 0.6f);
        if (favoriteHot > 0.01f)
            Icons.draw(g, Icons.Icon.HEART, x + w - 13, y + 6, 6,
                Ui.withAlpha(module.isFavorite() ? accent : 0xFFAEB2BE, alpha * favoriteHot));

        // The name may wrap to two lines. When it does, the description is limited to one line and
        // starts 6 lower, so both fit above the options strip.
        List<String> name = wrap(module.name(), w - 16, 7.2f, 2);
        float textY = y + 31f;
        for (String line : name) {
            line = Ui.ellipsize(line, w - 16, 7.2f, GoonFont.Weight.BOLD);
            text(g, line, x + (w - GoonFont.width(line, 7.2f, GoonFont.Weight.BOLD)) / 2,
                textY, 7.2f, GoonFont.Weight.BOLD, Ui.withAlpha(0xFFF4F4F7, alpha));
            textY += 8.3f;
        }
        List<String> description = wrap(module.description(), w - 18, 5.5f,
            name.size() > 1 ? 1 : 2);
        float descY = y + (name.size() > 1 ? 49 : 43);
        for (String line : description) {
            text(g, line, x + (w - GoonFont.width(line, 5.5f, GoonFont.Weight.REGULAR)) / 2,
                descY, 5.5f, GoonFont.Weight.REGULAR, Ui.withAlpha(0xFFBEC2CD, alpha));
            descY += 6.5f;
        }

        // From the bottom up: a 13-tall enable-state strip (bottom − 14 to bottom − 1), then a
        // 13-tall options strip above it with a divider 22 from the right edge before the cog
        // icon.
        float bottom = y + CARD_H;
        float optionsTop = bottom - 27;
        float optionsBottom = bottom - 14;
        float optionsWidth = w - 22f;
        boolean settingsHover = hover && mouseY >= optionsTop && mouseY < optionsBottom;
        float optionsHover = Ui.animate("cg:options:" + module.id(), settingsHover ? 1f : 0f, 0.6f);
        Shapes.rect(g, x + 1, optionsTop, x + w - 1, optionsBottom, Ui.withAlpha(
            0xFFFFFFFF, alpha * (0.055f + 0.06f * optionsHover)));
        Shapes.rect(g, x + 1, optionsTop, x + w - 1, optionsTop + 0.35f,
            Ui.withAlpha(0x30FFFFFF, alpha));
        Shapes.rect(g, x + w - 22, optionsTop, x + w - 21.65f, optionsBottom,
            Ui.withAlpha(0x30FFFFFF, alpha));
        String options = "OPTIONS";
        float optionsLabelWidth = GoonFont.width(options, 5.5f, GoonFont.Weight.BOLD);
        text(g, options, x + (optionsWidth - optionsLabelWidth) / 2,
            optionsTop + 4, 5.5f, GoonFont.Weight.BOLD, Ui.withAlpha(0xFFE3E5EC, alpha));
        Icons.draw(g, Icons.Icon.COG, x + w - 15, optionsTop + 3, 7, Ui.withAlpha(0xFFE3E5EC, alpha));

        int stateColor = Ui.lerp(on, 0xA0191C23, Ui.withAlpha(accent, 0.8f));
        Shapes.gradientRect(g, x + 1, optionsBottom, x + w - 1, bottom - 1,
            0, 0, 4, 4, Ui.withAlpha(stateColor, alpha), Ui.withAlpha(stateColor, alpha));
        String state = module.isEnabled() ? "ENABLED" : "DISABLED";
        text(g, state, x + (w - GoonFont.width(state, 5.8f, GoonFont.Weight.BOLD)) / 2,
            optionsBottom + 4, 5.8f, GoonFont.Weight.BOLD, Ui.withAlpha(
                Ui.lerp(on, 0xFFB4B9C5, 0xFFFFFFFF), alpha));

        // wrap marks cut text with a trailing "...", so the full name and description show as a
        // tooltip only when something was cut.
        if ((hover || focused) && (description.getLast().endsWith("...") || name.getLast().endsWith("...")))
            tooltipText = module.name() + " — " + module.description();

        if (actionable && visibleBottom > visibleTop) {
            // Button 3 opens settings and button 2 toggles favorite. Button 1 opens settings
            // inside the options strip and toggles the module elsewhere. Clearing hits afterwards
            // means this frame's rectangles, built for the old state, are not reused before the
            // next draw.
            hits.add(new Hit(x, visibleTop, x + w, visibleBottom, (b, mcx, mcy) -> {
                if (b == 3) openSettings(module);
                else if (b == 2) module.toggleFavorite();
                else if (mcy >= optionsTop && mcy < optionsBottom) openSettings(module);
                else ModuleBindings.toggle(module);
                hits.clear();
            }));
            // The heart hit is added after the card hit, so mouseClicked finds it first. It is
            // clipped to the visible part of the card, and any button except 3 toggles favorite
            // there.
            float heartTop = Math.max(visibleTop, y + 3);
            float heartBottom = Math.min(visibleBottom, y + 15);
            if (heartBottom > heartTop)
                hits.add(new Hit(x + w - 17, heartTop, x + w - 3, heartBottom,
                    (b, mcx, mcy) -> { if (b == 3) openSettings(module); else module.toggleFavorite(); hits.clear(); }));
        }
    }

    /**
     * Maps the thumb's top (cursor minus grab offset) over the free travel onto 0..gridMax.
     * Example: travel 64.4 with the thumb top 32.2 below gt gives half of gridMax. The value is
     * snapped so the grid follows the drag with no lag.
     */
    private void moveGridScrollbar(double mouseY, float thumb) {
        float travel = gb - gt - thumb;
        if (travel <= 0) return;
        gridTarget = Math.max(0, Math.min(gridMax, (float) (mouseY - gt - gridGrab) / travel * gridMax));
        Ui.snap("cg:grid", gridTarget);
    }

    private void drawNavigation(GuiGraphicsExtractor g, int mouseX, int mouseY, float alpha) {
        // On the fully shown workspace only the hints row is drawn, and no navigation hits are
        // registered.
        if (settingsFor == null && renderedView < 0.001f) {
            GlassUi.hintsRow(g, List.of("LMB - toggle", "Options / RMB - settings",
                "MMB - favorite", "Ctrl+F - search", "Esc - close"), vw / 2f,
                Math.min(winY + winH + 8f, vh - 9f), alpha);
            return;
        }

        float settingsProgress = Ui.animate("cg:nav:lit", settingsFor != null ? 1f : 0f, 0.55f);
        // navigationHit reports which half of the top navigation bar is under the mouse; 0 and 1
        // are compared below.
        int hovered = GlassUi.navigationHit(vw, mouseX, mouseY);
        float hoverModules = Ui.animate("cg:nav:hover0", hovered == 0 ? 1f : 0f, 0.6f);
        float hoverSettings = Ui.animate("cg:nav:hover1", hovered == 1 ? 1f : 0f, 0.6f);
        GlassUi.navigation(g, vw, settingsProgress, hoverModules, hoverSettings, alpha);
        if (closingAt == 0f) {
            // The two navigation halves are 34.75 wide on either side of the centre. The left one
            // leaves settings; the right one opens the themes page of the studio screen. Neither
            // is added while closing.
            float left = vw / 2f - 34.75f;
            hits.add(new Hit(left, 3, left + 34.75f, 15.7f, (b, mcx, mcy) -> {
                if (b == 1) { leaveSettings(); hits.clear(); }
            }));
            hits.add(new Hit(left + 34.75f, 3, left + 69.5f, 15.7f,
                (b, mcx, mcy) -> {
                    if (b != 1) return;
                    hits.clear();
                    minecraft.gui.setScreen(new StudioScreen(this, StudioScreen.Page.THEMES));
                }));
        }

        if (settingsFor == null) {
            GlassUi.hintsRow(g, List.of("LMB - toggle", "RMB - settings", "MMB - favorite",
                "Ctrl+F - search", "Esc - close", "Alt+H - hide hints"), vw / 2f,
                Math.min(winY + winH + 6f, vh - 9f), alpha * (1f - renderedView));
        } else {
            // Hints for the settings view.
            GlassUi.hints(g, List.of("LMB - change setting", "Wheel - scroll settings",
                "Esc - back to modules", "Alt+H - hide hints"), vh, alpha);
        }
    }

    private void drawSettingsHeader(GuiGraphicsExtractor g, Module module,
                                    int mx, int my, float alpha, float slide) {
        float hx = px + 9 + slide;
        // Hits are added only when this is the open module and the view has fully reached
        // settings, so a fading-out panel stays inert.
        boolean interactive = settingsFor == module && renderedView > 0.999f;
        int accent = Ui.accent();

        Shapes.roundRect(g, hx - 2, py + 7.5f, hx - 0.6f, py + 15f, 0.7f,
            Ui.withAlpha(accent, alpha));
        text(g, Ui.ellipsize(module.name(), pw - 40, 7.4f, GoonFont.Weight.REGULAR),
            hx + 2, py + 7.6f, 7.4f, GoonFont.Weight.REGULAR,
            Ui.withAlpha(0xFFFFFFFF, alpha));

        float cx = px + pw - 13 + slide, cy = py + 11.3f;
        boolean close = interactive && Ui.inside(mx, my, cx - 5.5f, cy - 5.5f, cx + 5.5f, cy + 5.5f);
        Shapes.circle(g, cx, cy, 5.5f, Ui.withAlpha(close ? 0xFF3A3540 : 0xFF2A262E, 0.9f * alpha));
        Icons.draw(g, Icons.Icon.CLOSE, cx - 2.6f, cy - 2.6f, 5.2f, Ui.withAlpha(0xFFE8E5ED, alpha));
        if (interactive) hits.add(new Hit(cx - 5.5f, cy - 5.5f, cx + 5.5f, cy + 5.5f,
            (b, mcx, mcy) -> leaveSettings()));

        Shapes.rect(g, px + 4, py + 22.5f, px + pw - 4, py + 22.85f, Ui.withAlpha(0xFFFFFFFF, 0.14f * alpha));

        // A two-part strip showing enabled and favorite state. Each half reacts to any mouse
        // button and toggles its own flag.
        float ix = px + 7 + slide, iw = pw - 14, iy = py + 26.5f, ih = 11.5f;
        float half = (iw - 2.4f) / 2f;
        Shapes.panel(g, ix, iy, ix + iw, iy + ih, 3, Ui.withAlpha(0xFF1D1A20, 0.78f * alpha),
            Ui.withAlpha(0xFFFFFFFF, 0.1f * alpha));
        String[] labels = {
            module.isEnabled() ? "Enabled" : "Disabled",
            module.isFavorite() ? "Favorite" : "Not favorite"};
        boolean[] active = {module.isEnabled(), module.isFavorite()};
        for (int i = 0; i < 2; i++) {
            float sx = ix + 1.2f + i * half;
            float appear = Ui.animate("cg:set:seg" + i + ":" + module.id(), active[i] ? 1f : 0f, 0.5f);
            if (appear > 0.01f)
                Shapes.roundRect(g, sx, iy + 1.2f, sx + half, iy + ih - 1.2f, 2.4f,
                    Ui.withAlpha(Ui.lerp(0.45f, 0xFF2A2026, accent), appear * alpha));
            float textWidth = GoonFont.width(labels[i], 5.4f, GoonFont.Weight.REGULAR);
            text(g, labels[i], sx + (half - textWidth) / 2, iy + 3.3f, 5.4f,
                GoonFont.Weight.REGULAR,
                Ui.withAlpha(Ui.lerp(appear, 0xFFA8A3AE, 0xFFFFFFFF), alpha));
            if (interactive) {
                int index = i;
                hits.add(new Hit(sx, iy, sx + half, iy + ih, (b, mcx, mcy) -> {
                    if (index == 0) ModuleBindings.toggle(module);
                    else module.toggleFavorite();
                }));
            }
        }
    }

    /**
     * Must match what modeRow draws, because measureContentHeight and the scroll limits are built
     * from it. A mode row is 13 plus 8.5 per line of options (two lines give 30); every other row
     * is 21.
     */
    private float rowHeight(Setting<?> setting) {
        if (setting instanceof ModeSetting mode)
            return 13 + optionLines(mode) * 8.5f;
        return 21;
    }

    /**
     * Counts option lines greedily using modeRow's sizes: 6-size text plus 3.2 spacing, within the
     * content width minus 2. The first option on a line never wraps, so a single very wide option
     * still counts as one line.
     */
    private int optionLines(ModeSetting mode) {
        float maxWidth = cr - cl - 2, x = 0;
        int lines = 1;
        for (String value : mode.modes()) {
            float width = GoonFont.width(value, 6f, GoonFont.Weight.REGULAR) + 3.2f;
            if (x > 0 && x + width > maxWidth) { lines++; x = 0; }
            x += width;
        }
        return lines;
    }

    private void drawSettings(GuiGraphicsExtractor g, Module module, int mx, int my,
                              float alpha, float slide, boolean active) {
        // Rows start at ctop shifted up by the scroll. The same y walk is repeated without drawing
        // in measureContentHeight.
        float left = cl + slide, right = cr + slide;
        float y = ctop - scroll;
        // Rows respond only while the mouse is inside the content area, so a row scrolled under
        // the header cannot take a click.
        boolean actionable = active && my >= ctop && my < cbot;

        int descriptionColor = Ui.withAlpha(0xFFB9B4C0, alpha);
        // The description gets up to three lines at 6.6 each, followed by a 4-unit gap;
        // measureContentHeight uses the same numbers.
        for (String line : wrap(module.description(), right - left, 5.4f, 3)) {
            text(g, line, left, y, 5.4f, GoonFont.Weight.REGULAR, descriptionColor);
            y += 6.6f;
        }
        y += 4;

        y = bindingRow(g, module, left, y, right, mx, my, alpha, active);

        for (Setting<?> setting : module.settings()) {
            String id = "cg:set:" + module.id() + ":" + setting.id();
            // Rows outside the viewport are not drawn, but y still advances by their height so
            // later rows stay in place.
            boolean rowVisible = y + rowHeight(setting) > ctop && y < cbot;
            if (rowVisible) {
                boolean hover = actionable && Ui.inside(mx, my, left, y, right, y + rowHeight(setting));
                if (setting instanceof BooleanSetting bool)
                    toggleRow(g, setting.name(), bool.isOn(), id, left, y, right, alpha,
                        active, () -> { bool.toggle(); ConfigManager.markDirty(); });
                else if (setting instanceof NumberSetting number)
                    sliderRow(g, number, id, left, y, right, alpha, hover, active);
                else if (setting instanceof ModeSetting mode)
                    modeRow(g, mode, id, left, y, right, mx, my, alpha, active);
                else if (setting instanceof ButtonSetting button)
                    buttonRow(g, button.name(), button.buttonLabel(), id,
                        left, y, right, mx, my, alpha, active, button::press);
            }
            y += rowHeight(setting);
        }

        // HUD modules get two extra 21-tall rows: reset position and open the layout editor. This
        // is the 42 added in measureContentHeight.
        if (module instanceof HudModule hudModule) {
            buttonRow(g, "Position on screen", "Reset", "cg:hudreset:" + module.id(),
                left, y, right, mx, my, alpha, active, hudModule::resetPosition);
            y += 21;
            buttonRow(g, "Move it around", "Edit layout", "cg:hudedit:" + module.id(),
                left, y, right, mx, my, alpha, active,
                () -> minecraft.gui.setScreen(new HudEditorScreen(this)));
        }
    }

    /**
     * The shortcut row: a label, a key box sized to its text, a clear button, and a hint line. It
     * returns the y where settings rows begin, 24 lower.
     */
    private float bindingRow(GuiGraphicsExtractor g, Module module,
                             float left, float y, float right, int mx, int my,
                             float alpha, boolean actionable) {
        // capturing is read at draw time, so the clear button's click acts on the state shown in
        // this frame.
        boolean capturing = bindingFor == module;
        String value = capturing ? "Press a key" : ModuleBindings.label(module);
        text(g, "Toggle shortcut", left + 1, y + 4.6f, 6f, GoonFont.Weight.REGULAR,
            Ui.withAlpha(0xFFF2F0F5, alpha));

        float clearSize = 9;
        // The key box is right-aligned, leaving 9 for the clear button plus 3 spacing, and is at
        // least 34 wide.
        float boxRight = right - clearSize - 3;
        float boxWidth = Math.max(34,
            GoonFont.width(value, 5.2f, GoonFont.Weight.MEDIUM) + 10);
        float boxLeft = boxRight - boxWidth;
        boolean hoverBox = actionable && Ui.inside(mx, my, boxLeft, y + 2, boxRight, y + 13);
        Shapes.panel(g, boxLeft, y + 2, boxRight, y + 13, 2.5f,
            Ui.withAlpha(hoverBox ? 0xFF332E37 : 0xFF221F25, 0.9f * alpha),
            Ui.withAlpha(capturing ? Ui.accent() : 0xFFFFFFFF, (capturing ? 0.8f : 0.16f) * alpha));
        text(g, value, boxLeft + (boxWidth - GoonFont.width(value, 5.2f, GoonFont.Weight.MEDIUM)) / 2,
            y + 4.9f, 5.2f, GoonFont.Weight.MEDIUM,
            Ui.withAlpha(capturing ? Ui.accent() : 0xFFFFFFFF, alpha));

        float clearX = right - clearSize / 2 - 1, clearY = y + 7.5f;
        Icons.draw(g, Icons.Icon.CLOSE, clearX - 2.4f, clearY - 2.4f, 4.8f,
            Ui.withAlpha(0xFFA8A3AE, alpha));
        // A message from the last bind attempt takes priority over the capture instructions, which
        // take priority over the default hint.
        String hint = !bindMessage.isEmpty() ? bindMessage
            : capturing ? "Esc cancels, Backspace clears" : "Works in a world; gameplay keys are protected";
        text(g, Ui.ellipsize(hint, right - left - 2, 4.8f, GoonFont.Weight.REGULAR), left + 1,
            y + 15, 4.8f, GoonFont.Weight.REGULAR, Ui.withAlpha(0xFFB3AEBA, alpha));

        if (actionable) {
            // Clicking the box starts capture and clears any old message; keyPressed then handles
            // the next key.
            addContentHit(boxLeft, y + 2, boxRight, y + 13,
                (b, mxx, myy) -> { bindingFor = module; bindMessage = ""; });
            // During capture the clear button only cancels it; otherwise it removes the module's
            // binding.
            addContentHit(right - clearSize - 2, y + 2, right, y + 13,
                (b, mxx, myy) -> { if (capturing) bindingFor = null; else ModuleBindings.clear(module); bindMessage = ""; });
        }
        return y + 24f;
    }

    /**
     * A switch row. The knob moves 7 units as the animated value goes from 0 to 1, and the whole
     * row is the click target.
     */
    private void toggleRow(GuiGraphicsExtractor g, String name, boolean value, String id,
                           float left, float y, float right, float alpha, boolean actionable, Runnable action) {
        float on = Ui.animate(id, value ? 1f : 0f, 0.42f);
        Shapes.panel(g, left, y, right, y + 17, 3, Ui.withAlpha(0xFF141217, 0.35f * alpha),
            Ui.withAlpha(Ui.lerp(on, 0x50FFFFFF, Ui.accent()), (0.55f + 0.25f * on) * alpha));
        float trackX = left + 4, trackY = y + 4.5f;
        Shapes.roundRect(g, trackX, trackY, trackX + 15, trackY + 8, 4,
            Ui.withAlpha(Ui.lerp(on, 0xFF4A4650, Ui.accent()), alpha));
        Shapes.circle(g, trackX + 4 + on * 7f, trackY + 4f, 2.9f, Ui.withAlpha(0xFFFFFFFF, alpha));
        text(g, Ui.ellipsize(name, right - left - 30, 6.2f, GoonFont.Weight.REGULAR),
            left + 24, y + 5.4f, 6.2f, GoonFont.Weight.REGULAR, Ui.withAlpha(0xFFF4F2F7, alpha));
        if (actionable) addContentHit(left, y, right, y + 17,
            (b, mxx, myy) -> action.run());
    }

    private void sliderRow(GuiGraphicsExtractor g, NumberSetting setting, String id,
                           float left, float y, float right, float alpha, boolean hover,
                           boolean actionable) {
        text(g, setting.name(), left + 1, y + 1.5f, 5.8f, GoonFont.Weight.REGULAR,
            Ui.withAlpha(0xFFF2F0F5, alpha));
        String value = setting.display();
        text(g, value,
            right - 1 - GoonFont.width(value, 5.8f, GoonFont.Weight.REGULAR), y + 1.5f,
            5.8f, GoonFont.Weight.REGULAR, Ui.withAlpha(0xFFF2F0F5, alpha));

        float trackLeft = left + 1, trackRight = right - 1, trackY = y + 12.5f;
        // While this slider is dragged, its animation is snapped to the real fraction so the knob
        // tracks the cursor exactly.
        if (dragging == setting) Ui.snap(id, (float) setting.fraction());
        float shown = Ui.animate(id, (float) setting.fraction(), 0.45f);
        float fillRight = trackLeft + (trackRight - trackLeft) * shown;
        Shapes.roundRect(g, trackLeft, trackY - 0.45f, trackRight, trackY + 0.45f, 0.45f,
            Ui.withAlpha(0x40FFFFFF, alpha));
        Shapes.roundRect(g, trackLeft, trackY - 0.45f, Math.max(trackLeft + 1, fillRight),
            trackY + 0.45f, 0.45f, Ui.withAlpha(Ui.accent(), alpha));
        float knobGrow = Ui.animate(id + ":knob", dragging == setting || hover ? 1f : 0f, 0.55f);
        Shapes.roundRect(g, fillRight - 0.55f, trackY - 2.2f - knobGrow * 0.5f,
            fillRight + 0.55f, trackY + 2.2f + knobGrow * 0.5f, 0.5f, Ui.withAlpha(Ui.accent(), alpha));
        // Pressing starts a drag and records the track. mouseClicked then calls updateSlider right
        // away, so a click alone already sets the value.
        if (actionable) addContentHit(left, y + 7f, right, y + 19f,
            (b, mxx, myy) -> { dragging = setting; dragX = trackLeft; dragWidth = trackRight - trackLeft; });
    }

    /**
     * Draws each option as clickable text, wrapping with the same rules as optionLines. The option
     * equal to the current value is shown in the accent colour, and a click sets that option and
     * marks the config dirty.
     */
    private void modeRow(GuiGraphicsExtractor g, ModeSetting setting, String id,
                         float left, float y, float right, int mx, int my,
                         float alpha, boolean actionable) {
        text(g, setting.name(), left + 1, y + 1, 6.2f, GoonFont.Weight.REGULAR,
            Ui.withAlpha(0xFFF2F0F5, alpha));
        float x = left + 1.5f, wrapY = y + 10;
        float maxWidth = right - left - 2;
        for (String value : setting.modes()) {
            float width = GoonFont.width(value, 6f, GoonFont.Weight.REGULAR);
            if (x > left + 1.5f && x + width - left > maxWidth) { x = left + 1.5f; wrapY += 8.5f; }
            boolean active = value.equals(setting.get());
            boolean hover = actionable && Ui.inside(mx, my, x - 1, wrapY - 1, x + width + 1, wrapY + 7.5f);
            int color = active ? Ui.accent() : hover ? 0xFFFFFFFF : 0xFFCFCBD5;
            text(g, value, x, wrapY, 6f, GoonFont.Weight.REGULAR, Ui.withAlpha(color, alpha));
            if (actionable) addContentHit(x - 1, wrapY - 1, x + width + 1, wrapY + 7.5f,
                (b, mxx, myy) -> { setting.set(value); ConfigManager.markDirty(); });
            x += width + 3.2f;
        }
    }

    /**
     * Steps the mode in the given direction and flags the config for saving.
     */
    private void cycle(ModeSetting setting, int direction) {
        setting.cycle(direction);
        ConfigManager.markDirty();
    }

    /**
     * A full-width row with a name on the left and an accent-coloured action label on the right; a
     * click anywhere on the row runs the action.
     */
    private void buttonRow(GuiGraphicsExtractor g, String name, String value, String id,
                           float left, float y, float right, int mx, int my,
                           float alpha, boolean actionable, Runnable action) {
        boolean hover = actionable && Ui.inside(mx, my, left, y, right, y + 17);
        float hot = Ui.animate(id, hover ? 1f : 0f, 0.6f);
        Shapes.panel(g, left, y, right, y + 17, 3, Ui.withAlpha(Ui.lerp(hot, 0xFF141217, 0xFF2A2730),
            (0.35f + 0.3f * hot) * alpha), Ui.withAlpha(0xFFFFFFFF, 0.16f * alpha));
        text(g, Ui.ellipsize(name, right - left - 50, 6f, GoonFont.Weight.REGULAR),
            left + 5, y + 5.4f, 6f, GoonFont.Weight.REGULAR, Ui.withAlpha(0xFFF4F2F7, alpha));
        float valueWidth = GoonFont.width(value, 5.6f, GoonFont.Weight.MEDIUM);
        text(g, value, right - valueWidth - 6, y + 5.7f, 5.6f, GoonFont.Weight.MEDIUM,
            Ui.withAlpha(Ui.accent(), alpha));
        if (actionable) addContentHit(left, y, right, y + 17,
            (b, mxx, myy) -> action.run());
    }

    /**
     * Draws the settings scrollbar, re-clamping scrollTarget first. It is fully visible for 700 ms
     * after the last scroll and fades over the next 400 ms, never below 40% alpha. Example: 900 ms
     * idle gives a target of 0.5.
     */
    private void drawScrollbar(GuiGraphicsExtractor g, float alpha, long now) {
        float viewport = cbot - ctop;
        float maximum = maxScroll();
        scrollTarget = Math.max(0, Math.min(maximum, scrollTarget));
        if (maximum <= 0) return;
        float idle = now - lastScrollAt;
        float target = 1f - Math.min(1f, Math.max(0f, (idle - 700f) / 400f));
        float shown = Ui.animate("cg:scrollbar", target, 0.5f);
        // The thumb is at least 24. Example: viewport 202 and content 404 give 202² / 404 = 101.
        float thumb = Math.max(24, viewport * viewport / contentHeight);
        float thumbY = ctop + (viewport - thumb) * (scroll / maximum);
        float x = px + pw - 6.5f;
        Shapes.roundRect(g, x, ctop, x + 1.3f, cbot, 0.65f, Ui.withAlpha(0x30000000, alpha));
        Shapes.roundRect(g, x, thumbY, x + 1.3f, thumbY + thumb, 0.65f,
            Ui.withAlpha(0x66FFFFFF, alpha * Math.max(0.4f, shown)));
        // Only button 1 starts a drag. The grab offset works as in the grid scrollbar: kept when
        // the thumb is hit, half the thumb when the bare track is hit.
        hits.add(new Hit(x - 3, ctop, x + 5, cbot, (b, mxx, myy) -> { if (b != 1) return;
            draggingScrollbar = true; scrollbarGrab = myy >= thumbY && myy <= thumbY + thumb ? (float) myy - thumbY : thumb / 2f; updateScrollbar(myy); }));
    }

    /**
     * A 19-tall chip with a 5 corner radius, styled differently when active or hovered; only
     * button 1 runs the action.
     */
    private void headerChip(GuiGraphicsExtractor g, String label, float x, float y,
                            float w, int mx, int my, float alpha, boolean active,
                            boolean actionable, Runnable action) {
        boolean hover = actionable && Ui.inside(mx, my, x, y, x + w, y + 19);
        Shapes.panel(g, x, y, x + w, y + 19, 5,
            Ui.withAlpha(active ? 0xFF25262B : hover ? 0xFF1E1F23 : 0xFF18191C, alpha),
            Ui.withAlpha(active ? Ui.accent() : hover ? 0xFF383A40 : 0xFF26272B, alpha));
        text(g, label, x + (w - GoonFont.width(label, 7.4f, GoonFont.Weight.BOLD)) / 2,
            y + 5.5f, 7.4f, GoonFont.Weight.BOLD,
            Ui.withAlpha(active ? 0xFFF4F5F7 : 0xFF8B9099, alpha));
        if (actionable) hits.add(new Hit(x, y, x + w, y + 19, (b, mcx, mcy) -> { if (b == 1) action.run(); }));
    }

    /**
     * The tooltip needs the same text in consecutive frames: the first frame of new text only
     * records it, and drawing starts after 450 ms. The box is clamped 8 inside the canvas edges
     * and gets up to 8 wrapped lines.
     */
    private void drawHelp(GuiGraphicsExtractor g, int mx, int my, float alpha, long now) {
        if (tooltipText == null) { lastHelp = ""; return; }
        if (!tooltipText.equals(lastHelp)) { lastHelp = tooltipText; helpSince = now; return; }
        if (now - helpSince < 450 || closingAt > 0) return;
        float width = Math.min(190, vw - 28);
        List<String> lines = wrap(tooltipText, width - 14, 5.6f, 8);
        float height = lines.size() * 7.6f + 10;
        float x = Math.max(8, Math.min(mx + 10, vw - width - 8));
        float y = Math.max(8, Math.min(my + 12, vh - height - 8));
        Shapes.glow(g, x, y, x + width, y + height, 5, 10, 0.4f * alpha, 0.1f);
        Shapes.panel(g, x, y, x + width, y + height, 5, Ui.withAlpha(0xF0101216, alpha),
            Ui.withAlpha(0x55FFFFFF, alpha));
        float textY = y + 5.4f;
        for (String line : lines) { text(g, line, x + 7, textY, 5.6f, GoonFont.Weight.REGULAR,
            Ui.withAlpha(0xFFE9EAEE, alpha)); textY += 7.6f; }
    }

    private void text(GuiGraphicsExtractor g, String value, float x, float y,
                      float size, GoonFont.Weight weight, int color) {
        GoonFont.draw(g, value, x, y, size, weight, color, false);
    }

    /**
     * Greedy word wrap at regular weight. Each \n-separated paragraph (empty ones kept, because of
     * the -1 limit) is split on runs of spaces, and every line is ellipsized so even a single
     * overlong word fits. Results are cached and returned as shared lists, which callers in this
     * class only read.
     */
    private List<String> wrap(String value, float width, float size, int maxLines) {
        String cacheKey = value + "|" + Math.round(width) + "|" + size + "|" + maxLines;
        List<String> cached = wrapCache.get(cacheKey);
        if (cached != null) return cached;
        List<String> lines = new ArrayList<>();
        for (String paragraph : value.split("\\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" +")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && GoonFont.width(candidate, size, GoonFont.Weight.REGULAR) > width) {
                    lines.add(Ui.ellipsize(line, width, size, GoonFont.Weight.REGULAR));
                    line = word;
                } else line = candidate;
            }
            lines.add(Ui.ellipsize(line, width, size, GoonFont.Weight.REGULAR));
        }
        // Surplus lines are dropped and " ..." is appended to the last kept line before it is
        // ellipsized again. Example: three lines with maxLines 2 keep lines one and two, with the
        // second ending in "...".
        if (lines.size() > maxLines) {
            lines = new ArrayList<>(lines.subList(0, maxLines));
            String last = lines.get(maxLines - 1);
            lines.set(maxLines - 1, Ui.ellipsize(last + " ...", width, size, GoonFont.Weight.REGULAR));
        }
        // The whole cache is cleared once it reaches 256 entries, which bounds memory without
        // tracking how each entry is used.
        if (wrapCache.size() >= 256) wrapCache.clear();
        wrapCache.put(cacheKey, lines);
        return lines;
    }

    /**
     * Clips a row's hit to the content rectangle, so rows scrolled partly under the header only
     * react in their visible part. Rectangles clipped to nothing are dropped, and only button 1
     * reaches the action.
     */
    private void addContentHit(float x1, float y1, float x2, float y2, Click action) {
        x1 = Math.max(x1, cl); x2 = Math.min(x2, cr);
        y1 = Math.max(y1, ctop); y2 = Math.min(y2, cbot);
        if (y2 <= y1 || x2 <= x1) return;
        hits.add(new Hit(x1, y1, x2, y2, (b, mx, my) -> { if (b == 1) action.click(b, mx, my); }));
    }

    private record Hit(float x1, float y1, float x2, float y2, Click action) {}
    private record Ripple(String id, float cx, float cy, int color, long time) {}

    /**
     * Resets every in-progress interaction (drag, capture, messages) before switching, so nothing
     * carries over from the previous page. The scroll is snapped back to the top.
     */
    private void openSettings(Module module) {
        hits.clear();
        dragging = null;
        draggingScrollbar = false;
        bindingFor = null;
        bindMessage = "";
        settingsFor = module;
        resetArmed = "";
        lastSettings = module;
        resetScroll();
    }

    /**
     * lastSettings is deliberately left set so the panel can fade out showing the module that was
     * just closed.
     */
    private void leaveSettings() {
        if (settingsFor != null) {
            hits.clear();
            dragging = null;
            draggingScrollbar = false;
            bindingFor = null;
            bindMessage = "";
            settingsFor = null;
        }
    }

    /**
     * Called whenever the module set changes (tab, filter, search). It drops keyboard focus, drag
     * state and stale hits, and snaps both the grid and the settings scroll back to the top.
     */
    private void changeView() {
        keyboardModule = null;
        gridTarget = 0;
        Ui.snap("cg:grid", 0);
        gridDragging = false;
        hits.clear();
        viewChangedAt = System.currentTimeMillis();
        resetScroll();
    }

    private void resetScroll() {
        scrollTarget = 0;
        scroll = 0;
        Ui.snap("cg:scroll", 0f);
    }

    /**
     * Opens a module's settings from outside this screen. It clears the search and selects the
     * module's category, so the workspace behind the panel shows that module.
     */
    public void openSettingsFor(Module module) { search = ""; selected = module.category(); openSettings(module); }
    /**
     * Maps mouse x onto the track recorded at drag start, clamped to 0..1. Example: dragX 100,
     * width 200, mouse at 150 gives 0.25. Without a drag or with a zero-width track it does
     * nothing.
     */
    private void updateSlider(double mx) {
        if (dragging != null && dragWidth > 0) {
            dragging.setFraction(Math.max(0, Math.min(1, (mx - dragX) / dragWidth)));
            ConfigManager.markDirty();
        }
    }
    /**
     * Content scissor, widened 3 on each side so row edges and knobs at the bounds are not cut
     * off.
     */
    private void clipContent(GuiGraphicsExtractor g) { g.enableScissor(
        (int) Math.floor(cl - 3), (int) Math.ceil(ctop), (int) Math.ceil(cr + 3), (int) Math.floor(cbot)); }
    /**
     * Mirrors the y walk in drawSettings: description lines × 6.6, a 4 gap, the 24 binding row,
     * each row height, 42 for HUD modules, plus 4 bottom padding. Example: 2 description lines and
     * three 21-tall rows give 13.2 + 4 + 24 + 63 + 4 = 108.2.
     */
    private float measureContentHeight() {
        Module module = settingsFor != null ? settingsFor : lastSettings;
        if (module == null) return 0;
        float total = wrap(module.description(), cr - cl, 5.4f, 3).size() * 6.6f + 4 + 24;
        for (Setting<?> setting : module.settings()) total += rowHeight(setting);
        if (module instanceof HudModule) total += 42; return total + 4;
    }
    /**
     * Content taller than the viewport scrolls by the difference; shorter content gives 0.
     */
    private float maxScroll() { return Math.max(0, measureContentHeight() - (cbot - ctop)); }
    /**
     * Inverts the render transform: divide by the canvas scale, then undo the animation scale
     * about the centre. Example: vw 400, renderScale 0.98, mouse/s = 100 gives 200 − 100 / 0.98 ≈
     * 97.96.
     */
    private double inputX(double mouseX) { return vw / 2f + (mouseX / s - vw / 2f) / renderScale; }
    /**
     * Same as inputX, but the upward rise is also taken out before unscaling.
     */
    private double inputY(double mouseY) { return vh / 2f + (mouseY / s - vh / 2f - renderRise) / renderScale; }
    /**
     * Same thumb-to-offset mapping as moveGridScrollbar, with a 24 minimum thumb, and the height
     * is never taken below the viewport. It snaps the value and stamps lastScrollAt so the bar
     * stays fully visible while dragged.
     */
    private void updateScrollbar(double mouseY) {
        float viewport = cbot - ctop;
        float thumb = Math.min(viewport, Math.max(24, viewport * viewport / Math.max(viewport, contentHeight)));
        float travel = viewport - thumb; if (travel <= 0) return;
        scrollTarget = Math.max(0, Math.min(maxScroll(), (float) (mouseY - ctop - scrollbarGrab) / travel * maxScroll()));
        scroll = scrollTarget;
        Ui.snap("cg:scroll", scrollTarget);
        lastScrollAt = System.currentTimeMillis();
    }
    /**
     * The first press (no focus, or focus no longer visible) only focuses the first card. Later
     * presses move by one card sideways or one row of columns vertically, clamped to the list.
     * Example: 7 modules, index 5, moving down gives 8, clamped to 6.
     */
    private void moveKeyboard(int key) {
        List<Module> candidates = visibleModules(); if (candidates.isEmpty()) { keyboardModule = null; return; }
        boolean fresh = keyboardModule == null || !candidates.contains(keyboardModule);
        int columns = columns(), index = fresh ? 0 : candidates.indexOf(keyboardModule);
        // 79 = right, 80 = left, 82 = up, anything else (down) moves one row down
        if (!fresh) index = Math.max(0, Math.min(candidates.size() - 1,
            index + switch (key) { case 79 -> 1; case 80 -> -1; case 82 -> -columns; default -> columns; }));
        keyboardModule = candidates.get(index);
        // Scrolls the least needed to show the focused card's row. gridTarget is not snapped, so
        // the grid animates there.
        float cardTop = index / columns * (CARD_H + CARD_GAP), cardBottom = cardTop + CARD_H, view = Math.max(1, gb - gt);
        if (cardTop < gridTarget) gridTarget = cardTop; else if (cardBottom > gridTarget + view) gridTarget = cardBottom - view;
        gridTarget = Math.max(0, Math.min(gridMax, gridTarget));
        hits.clear();
    }

    /**
     * Only buttons 1, 2 and 3 are handled; other buttons are swallowed.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (closingAt > 0) return true;
        if (event.button() != 1 && event.button() != 3 && event.button() != 2) return true;
        keyboardModule = null;
        double mx = inputX(event.x()), my = inputY(event.y());
        // Newest-first scan, so elements drawn later (heart over card, navigation over content)
        // win. Only the first hit under the mouse runs.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (Ui.inside(mx, my, hit.x1, hit.y1, hit.x2, hit.y2)) {
                hit.action.click(event.button(), mx, my);
                // Applies the first slider position right away when the hit just started a drag;
                // otherwise dragging is null and this does nothing.
                updateSlider(mx);
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1));
                return true;
            }
        }
        // A click that hits nothing outside the settings panel returns to the workspace.
        if (settingsFor != null && !Ui.inside(mx, my, px, py, px + pw, py + ph)) {
            leaveSettings();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }
    /**
     * While dragging the grid scrollbar, the content height is rebuilt as gridMax + viewport and
     * the thumb as in drawWorkspace, so the drag uses the same 18-minimum thumb. Settings
     * scrollbar and slider drags follow, in that order.
     */
    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (gridDragging) { float viewport = gb - gt, content = Math.max(viewport, gridMax + viewport);
            moveGridScrollbar(inputY(event.y()), Math.max(18, viewport * viewport / content)); return true; }
        if (draggingScrollbar) { updateScrollbar(inputY(event.y())); return true; } if (dragging != null) { updateSlider(inputX(event.x())); return true; } return super.mouseDragged(event, dx, dy); }
    /**
     * Any release ends every kind of drag.
     */
    @Override public boolean mouseReleased(MouseButtonEvent event) { gridDragging = false; dragging = null; draggingScrollbar = false; return super.mouseReleased(event); }
    /**
     * Wheel input is swallowed during closing or any drag. On the workspace one notch moves 0.9 of
     * a row pitch (88.2 units), only over the grid. In settings it moves 21 per notch, only once
     * the view has settled and the mouse is over the content.
     */
    @Override public boolean mouseScrolled(double x, double y, double dx, double dy) {
        if (closingAt > 0 || dragging != null || draggingScrollbar || gridDragging) return true;
        if (settingsFor == null) { if (renderedView <= 0.001f && Ui.inside(inputX(x), inputY(y), gl, gt, gr, gb)) {
            keyboardModule = null; gridTarget = Math.max(0, Math.min(gridMax, gridTarget - (float) dy * (CARD_H + CARD_GAP) * 0.9f));
        } return true; }
        if (renderedView >= 0.999f && Ui.inside(inputX(x), inputY(y), cl - 3, ctop, px + pw - 1, cbot)) {
            scrollTarget = Math.max(0, Math.min(maxScroll(), scrollTarget - (float) dy * 21f));
            lastScrollAt = System.currentTimeMillis();
        } return true;
    }

    /**
     * Order of checks: closing, Ctrl+F, Alt+H, shortcut capture, arrow/Enter navigation, Escape,
     * Backspace, then the open-menu key. A capture therefore takes every key, Escape included.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (closingAt > 0) return true;
        int key = event.key();

        if (bindingFor == null && event.hasControlDown() && key == 9 /* F */) {
            // Ctrl+F leaves settings so the search results show on the workspace.
            leaveSettings(); searching = true; return true;
        }
        if (bindingFor == null && event.hasAltDown() && key == 11 /* H */) {
            // suppressCharacter swallows the character typed by this key combination.
            Interface.toggleHints(); suppressCharacter = true; return true;
        }
        if (bindingFor != null) {
            // During capture every key is consumed, and the character event that follows is
            // suppressed so it does not reach the search.
            suppressCharacter = true;
            if (key == 41 /* Escape */) { bindingFor = null; bindMessage = "Binding cancelled."; }
            else if (key == 42 /* Backspace */ || key == 76 /* Delete */) {
                ModuleBindings.clear(bindingFor); bindingFor = null; bindMessage = "Shortcut cleared.";
            } else {
                ModuleBindings.Result result = ModuleBindings.assign(minecraft, bindingFor, key);
                // On failure capture stays on, and the message is shown in the hint line so
                // another key can be tried.
                bindMessage = result.message(); if (result.ok()) bindingFor = null;
            }
            return true;
        }
        suppressCharacter = false;

        // Keyboard navigation works only on the fully shown workspace while not closing.
        if (settingsFor == null && renderedView < 0.001f && closingAt == 0f) {
            // arrow keys
            if (key == 82 || key == 81
                || key == 80 || key == 79) { moveKeyboard(key); return true; }
            if (key == 40 /* Enter */ && keyboardModule != null) {
                // Focus can go stale after a filter change; Enter then just drops it.
                if (!visibleModules().contains(keyboardModule)) { keyboardModule = null; return true; }
                if (event.hasShiftDown()) openSettings(keyboardModule); else ModuleBindings.toggle(keyboardModule);
                hits.clear(); return true;
            }
        }

        // Escape first clears an active search. With no search it leaves settings, and on the
        // workspace it closes the screen.
        if (key == 41 /* Escape */) {
            if (search.isEmpty() && !searching) {
                if (settingsFor != null) leaveSettings(); else onClose();
            } else {
                search = ""; searching = false; changeView();
            }
            return true;
        }
        if (key == 42 /* Backspace */ && !search.isEmpty()) {
            // Ctrl+Backspace clears the whole query. A plain Backspace removes the last code
            // point, so a surrogate pair is removed as one character.
            search = event.hasControlDown() ? ""
                : search.substring(0, search.offsetByCodePoints(search.length(), -1));
            changeView(); return true;
        }
        // Closes only with an empty query, so while a query is being typed this key is not treated
        // as close.
        if (GoonKeys.OPEN_MENU.matches(event) && search.isEmpty()) { onClose(); return true; }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (closingAt > 0) return true;
        // Swallows the character left over from a handled key or a binding capture, then clears
        // the flag so later characters type normally.
        if (bindingFor != null || suppressCharacter) { suppressCharacter = false; return true; }
        // Accepted characters start or extend the search, leaving settings so results are visible.
        // The query is capped at 32 chars.
        if (event.isAllowedChatCharacter() && search.length() < 32 && closingAt == 0f) {
            if (settingsFor != null) leaveSettings();
            search += event.codepointAsString();
            changeView();
            return true;
        }
        return super.charTyped(event);
    }

    /**
     * Closing only starts the fade here; extractRenderState switches to the parent when it
     * finishes. The config is saved now, and the guard keeps repeated calls from restarting the
     * fade.
     */
    @Override
    public void onClose() {
        clearInputState();
        ConfigManager.save();
        if (closingAt == 0f) closingAt = System.currentTimeMillis();
    }

    /**
     * Resets every in-progress interaction so nothing carries over across close or removal.
     */
    private void clearInputState() {
        hits.clear();
        gridDragging = false;
        dragging = null;
        draggingScrollbar = false;
        bindingFor = null;
        bindMessage = "";
        suppressCharacter = false;
        resetArmed = "";
    }

    /**
     * Undoes the HUD hiding done in init and saves the config again when the screen is removed.
     */
    @Override
    public void removed() {
        clearInputState();
        GlassUi.restoreHud(minecraft);
        ConfigManager.save();
        super.removed();
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * With no world loaded the default background is used; in a world the scene is blurred and
     * darkened slightly.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (minecraft.level == null) { super.extractBackground(g, mouseX, mouseY, delta); return; }
        extractBlurredBackground(g);
        g.fill(0, 0, width, height, 0x1E000000);
    }
}
