/*
 * Draws a fixed-size settings window in a scaled content space, with a page rail on the left, a
 * header with search, and a scrolling content area clipped by a scissor. Each frame clears `hits`
 * and refills it with rectangles and actions while drawing, and `mouseClicked` scans that list
 * from the end, so clicks act on the geometry of the last frame drawn and later-registered
 * rectangles win over earlier ones. Page, group, search, scroll and the dragged slider are shared
 * fields that `show`, the group and tab actions and the input handlers reset together. Most
 * setting edits go through `changed()`, and `ConfigManager.save()` runs when the screen closes or
 * is removed.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.config.ProfileStore;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.module.setting.Setting;
import dev.zalvidor.client.modules.utility.Interface;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * All geometry below is in content units, the real screen size divided by `s`, so the window keeps
 * its proportions at any resolution.
 */
public class StudioScreen extends Screen implements GoonScreen {
    /**
     * The window is always this size in content units; only its position changes with the
     * viewport.
     */
    private static final float WIN_W = 309f;
    private static final float WIN_H = 175.5f;
    private static final float RAIL = 30f;
    private static final float HEADER = 20f;
    private static final float CARD_GAP = 4.2f;

    /**
     * INTERFACE and MAIN share one renderer and differ only in their group names and setting ids.
     */
    public enum Page { HUD, INTERFACE, THEMES, MAIN, CONFIGS }

    private final Screen parent;
    /**
     * The module whose settings back the Interface, Main and Themes pages; `changed()` also
     * enables it.
     */
    private final dev.zalvidor.client.module.Module appearance;
    /**
     * Clickable rectangles in content coordinates, rebuilt every frame in draw order and cleared
     * wherever layout shifts, so stale rectangles are never clicked.
     */
    private final List<Hit> hits = new ArrayList<>();

    private Page page;
    private String search = "";
    private boolean searchFocus;

    private float s;          // content scale. all screen maths run in this coordinate space
    private float vw, vh;     // viewport size in content coordinates
    /**
     * x and y are the window's top-left corner; left, right, top and bottom bound the scrollable
     * content area inside it.
     */
    private float x, y, left, right, top, bottom;
    /**
     * Scroll offset in content units, kept between 0 and extent minus the visible height.
     */
    private float scroll;
    /**
     * Total content height of the current page, recomputed each frame before scroll is clamped.
     */
    private float extent;
    /**
     * The slider being dragged; its track's left edge and width are copied in when the press
     * lands, so drags map against that track.
     */
    private NumberSetting dragging;
    private float dragLeft, dragWidth;

    public StudioScreen(Screen parent, Page page) {
        super(Component.literal("Goon settings"));
        this.parent = parent;
        this.page = page;
        // Throws during construction if no module has the id "interface", so every later `find`
        // and `settings()` call can assume it exists.
        this.appearance = ModuleManager.all().stream()
                .filter(m -> m.id().equals("interface")).findFirst().orElseThrow();
    }

    @Override
    protected void init() {
        profiles = null;
        hits.clear();
        dragging = null;
        s = GlassUi.canvasScale(width, height);
        GlassUi.hideHud(minecraft);
        vw = width / s;
        vh = height / s;
        x = (vw - WIN_W) / 2f;
        // Example with s = 2 and a 854 by 480 screen: vw = 427, vh = 240, x = (427 - 309) / 2 =
        // 59, y = max(22, 32.25 + 6) = 38.25; the floor of 22 keeps room for the navigation bar on
        // short viewports.
        y = Math.max(22, (vh - WIN_H) / 2f + 6);
        left = x + RAIL + 6;
        right = x + WIN_W - 12;
        // For that example left = 95, right = 356, top = 61.75 and bottom = 207.75, giving a
        // visible content height of 146.
        top = y + HEADER + 3.5f;
        bottom = y + WIN_H - 6;
        scroll = 0;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Outside a world the default background is drawn; inside one the game is blurred and
        // darkened by a light black fill.
        if (this.minecraft.level == null) { super.extractBackground(g, mouseX, mouseY, partialTick); return; }
        extractBlurredBackground(g);
        g.fill(0, 0, width, height, 0x1E000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int realX, int realY, float partialTick) {
        // The mouse is converted to content units once here, so every hover test below compares
        // against unscaled layout values.
        int mx = (int) (realX / s), my = (int) (realY / s);
        // Clearing before drawing is what makes `hits` match the frame about to be shown; every
        // page method appends to it.
        hits.clear();
        g.pose().pushMatrix();
        // Scaling the pose lets every draw call below use content units directly.
        g.pose().scale(s, s);

        int navHover = GlassUi.navigationHit(vw, mx, my);
        GlassUi.navigation(g, vw,
                1f,
                Ui.animate("studio:nav0", navHover == 0 ? 1f : 0f, 0.6f),
                Ui.animate("studio:nav1", navHover == 1 ? 1f : 0f, 0.6f),
                1f);
        // The centre navigation item opens the ClickGUI.
        float nx = vw / 2f - 34.75f;
        // Returns to the parent when it already is a ClickGuiScreen instead of stacking a new one;
        // otherwise opens one that returns here.
        hit(nx, 3f, nx + 34.75f, 15.7f, () -> minecraft.gui.setScreen(
                parent instanceof ClickGuiScreen ? parent : new ClickGuiScreen(parent)));

        GlassUi.window(g, x, y, WIN_W, WIN_H, 1f);
        Shapes.gradientRect(g, x + 0.5f, y + 0.5f, x + RAIL, y + WIN_H - 0.5f, 6.5f, 0, 0, 6.5f,
                0x680E0F12, 0x740C0D10);
        rail(g, mx, my);

        // Full-width page header
        Shapes.rect(g, x + RAIL, y + 0.5f, x + WIN_W - 7, y + HEADER, 0x0FFFFFFF);
        Icons.draw(g, pageIcon(page), left, y + 6.5f, 6.6f, 0xFFEDEAF2);
        GlassUi.text(g, title(), left + 10f, y + 6.6f, 7f, 0xFFF2F0F5, false);

        float sw = 56f, sx = x + WIN_W - 6.5f - sw, sy = y + 5.3f;
        GlassUi.searchBox(g, sx, sy, sw, 10.2f, search, searchFocus, 1f);
        // `mouseClicked` clears searchFocus before running hits, so only a click on this box keeps
        // focus and any other click drops it.
        hit(sx, sy, sx + sw, sy + 10.2f, () -> searchFocus = true);
        if (page == Page.HUD) {
            float ew = 62f, ex = sx - ew - 5f;
            boolean over = Ui.inside(mx, my, ex, sy, ex + ew, sy + 10.2f);
            float lit = Ui.animate("studio:editlayout", over ? 1f : 0f, 0.6f);
            // ORing in a full alpha byte makes the accent opaque, so the blends below control
            // transparency on their own.
            int accent = Ui.accent() | 0xFF000000;
            // On hover the fill moves up to 35 percent of the way from a translucent accent to a
            // denser accent lightened by 30 percent toward white.
            Shapes.panel(g, ex, sy, ex + ew, sy + 10.2f, 3f,
                    Ui.lerp(lit * 0.35f, 0xA8000000 | (accent & 0xFFFFFF), 0xE0000000 | (Ui.lerp(0.3f, accent, 0xFFFFFFFF) & 0xFFFFFF)),
                    Ui.withAlpha(Ui.lerp(0.4f, accent, 0xFFFFFFFF), 0.75f));
            Icons.draw(g, Icons.Icon.LAYOUT, ex + 4f, sy + 1.9f, 6.4f, 0xFFFFFFFF);
            GoonFont.draw(g, "Edit layout", ex + 12.5f, sy + 2.4f, 5.4f, GoonFont.Weight.BOLD, 0xFFFFFFFF, false);
            // Registered after the search box, so this button wins over any earlier rectangle that
            // overlaps it.
            hit(ex, sy, ex + ew, sy + 10.2f, () -> minecraft.gui.setScreen(new HudEditorScreen(this)));
        }
        Shapes.rect(g, x + RAIL, y + HEADER, x + WIN_W - 0.5f, y + HEADER + 0.35f, 0x24FFFFFF);

        // Content size can change between frames through search, toggles or profile reloads, so
        // scroll is re-clamped against the new extent every frame.
        extent = contentHeight();
        // Example: extent 300 with a visible height of 146 allows scroll from 0 to 154; if a
        // search shrinks extent below 146 the limit becomes 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, extent - (bottom - top))));

        // The clip is widened by one unit on each side horizontally so edge outlines of cards are
        // not cut off.
        g.enableScissor((int) Math.ceil(left - 1), (int) Math.ceil(top), (int) Math.floor(right + 1), (int) Math.floor(bottom));
        switch (page) {
            case HUD -> hud(g, mx, my);
            case INTERFACE, MAIN -> settings(g, mx, my);
            case THEMES -> themes(g, mx, my);
            case CONFIGS -> configs(g, mx, my);
        }
        g.disableScissor();

        float max = Math.max(0, extent - (bottom - top));
        if (max > 0) {
            // The thumb length is the visible share of the content times the track height, never
            // below 18; for extent 300 and height 146 it is 146 * 146 / 300, about 71.
            float thumb = Math.max(18, (bottom - top) * (bottom - top) / extent);
            // Thumb position is linear in scroll: at scroll 0 it sits at top, at the maximum it
            // ends at bottom.
            float ty = top + (bottom - top - thumb) * scroll / max;
            float bx = x + WIN_W - 5.5f;
            Shapes.roundRect(g, bx, top, bx + 1.3f, bottom, 0.65f, 0x30000000);
            Shapes.roundRect(g, bx, ty, bx + 1.3f, ty + thumb, 0.65f, 0x55FFFFFF);
        }
        GlassUi.hints(g, hintLines(), vh, 1f);
        // The pose is popped before the superclass call so widgets drawn by it use real screen
        // coordinates.
        g.pose().popMatrix();
        super.extractRenderState(g, realX, realY, partialTick);
    }

    private String title() {
        return switch (page) {
            case HUD -> "HUD";
            case INTERFACE -> "Interface";
            case THEMES -> "Themes";
            case MAIN -> "Main Settings";
            case CONFIGS -> "Configs";
        };
    }

    private static Icons.Icon pageIcon(Page page) {
        return switch (page) {
            case HUD -> Icons.Icon.MONITOR;
            case INTERFACE -> Icons.Icon.SLIDERS;
            case THEMES -> Icons.Icon.PALETTE;
            case MAIN -> Icons.Icon.LAYOUT;
            case CONFIGS -> Icons.Icon.FOLDER;
        };
    }

    private List<String> hintLines() {
        return switch (page) {
            case HUD -> List.of("LMB - toggle HUD element", "RMB - open element settings",
                    "Edit layout - move widgets", "Esc - close", "Alt+H - hide hints");
            case THEMES -> List.of("LMB - select theme", "Wheel - scroll themes", "Esc - close", "Alt+H - hide hints");
            case CONFIGS -> List.of("LMB - load or save a setup", "Bin twice - remove a setup",
                    "Undo load - restore previous", "Esc - close", "Alt+H - hide hints");
            // INTERFACE and MAIN fall into this default branch.
            default -> List.of("LMB - change setting", "Left list - switch setting group",
                    "Wheel - scroll settings", "Esc - close", "Alt+H - hide hints");
        };
    }

    /**
     * A rail item shows its label only when icon is null, and active drives the highlight.
     */
    private record RailItem(String label, Icons.Icon icon, Runnable action, boolean active) {}

    private void rail(GuiGraphicsExtractor g, int mx, int my) {
        // The list is rebuilt each frame so each active flag reflects the current page; the
        // cosmetics entry opens another screen and is never marked active.
        List<RailItem> items = List.of(
                new RailItem("HUD", null, () -> show(Page.HUD), page == Page.HUD),
                new RailItem("UI", null, () -> show(Page.INTERFACE), page == Page.INTERFACE),
                new RailItem("", Icons.Icon.PALETTE, () -> show(Page.THEMES), page == Page.THEMES),
                new RailItem("", Icons.Icon.LAYOUT, () -> show(Page.MAIN), page == Page.MAIN),
                new RailItem("", Icons.Icon.USER, () -> minecraft.gui.setScreen(new CosmeticsScreen(this)), false),
                new RailItem("", Icons.Icon.FOLDER, () -> show(Page.CONFIGS), page == Page.CONFIGS));
        float cx = x + RAIL / 2f;
        // Vertical centre of each rail item, grouped by the two separators below.
        float[] rows = {35f, 55.4f, 75.8f, 103.3f, 124f, 151.5f};
        for (int i = 0; i < items.size(); i++) {
            RailItem item = items.get(i);
            float cy = y + rows[i];
            boolean hover = Ui.inside(mx, my, cx - 7, cy - 7, cx + 7, cy + 7);
            // Active items animate to full highlight and hovered ones to half, so hover never
            // looks like the selected page.
            float h = Ui.animate("studio:rail:" + i, item.active ? 1f : (hover ? 0.5f : 0f), 0.6f);
            if (h > 0.01f) Shapes.roundRect(g, cx - 7f, cy - 7f, cx + 7f, cy + 7f, 3f, Ui.withAlpha(0xFFFFFFFF, 0.09f * h));
            int color = item.active ? 0xFFFFFFFF : Ui.lerp(hover ? 1f : 0f, 0xFFC9C5CF, 0xFFFFFFFF);
            if (item.icon == null) {
                float tw = GoonFont.width(item.label, 4.6f, GoonFont.Weight.MEDIUM);
                GoonFont.draw(g, item.label, cx - tw / 2f, cy - 2.3f, 4.6f, GoonFont.Weight.MEDIUM, color, false);
            } else {
                Icons.draw(g, item.icon, cx - 3.6f, cy - 3.6f, 7.2f, color);
            }
            hit(cx - 7f, cy - 7f, cx + 7f, cy + 7f, item.action);
        }
        // The two separators sit between the third and fourth items and between the fifth and
        // sixth, matching the gaps in `rows`.
        Shapes.rect(g, cx - 7f, y + 89.6f, cx + 7f, y + 89.9f, 0x22FFFFFF);
        Shapes.rect(g, cx - 7f, y + 137.8f, cx + 7f, y + 138.1f, 0x22FFFFFF);
    }

    /**
     * Switching pages resets search, scroll, group, focus and drag, and nulls profiles so the
     * configs page reloads; configTab and armedDelete are left as they were.
     */
    private void show(Page next) {
        page = next;
        profiles = null;
        configStatus = "";
        search = "";
        scroll = 0;
        group = 0;
        searchFocus = false;
        dragging = null;
        hits.clear();
    }

    // ───────── Pages ─────────

    private List<HudModule> huds() {
        // Matches against name and description joined by a space, both lowercased with the root
        // locale; an empty query matches every module because any string contains "".
        String q = search.toLowerCase(Locale.ROOT);
        return ModuleManager.hudModules().stream()
                .filter(m -> (m.name() + " " + m.description()).toLowerCase(Locale.ROOT).contains(q)).toList();
    }

    private List<Themes.Theme> themeList() {
        return Themes.ALL.stream().filter(t -> matches(t.name())).toList();
    }

    private boolean matches(String value) {
        // Case-insensitive substring test; an empty search always returns true.
        return value.toLowerCase(Locale.ROOT).contains(this.search.toLowerCase(Locale.ROOT));
    }

    private float cardWidth() {
        // Two columns with CARD_GAP between them; in the init example (356 - 95 - 4.2) / 2 =
        // 128.4.
        return (right - left - CARD_GAP) / 2f;
    }

    /**
     * Each row pitch here must match the one its page method uses, or scrolling stops short or
     * overshoots.
     */
    private float contentHeight() {
        return switch (page) {
            // Two cards per row at 42.6 each; five HUD modules give ceil(2.5) = 3 rows, 127.8
            // units.
            case HUD -> (float) Math.ceil(huds().size() / 2.0) * 42.6f;
            case THEMES -> (float) Math.ceil(themeList().size() / 2.0) * 36.6f;
            // 21 units per setting plus room for the panel heading, never less than 68 so the
            // group list stays fully visible.
            case INTERFACE, MAIN -> Math.max(68, settingList().size() * 21f + 22f);
            // The 17 units cover the tab row drawn above the cards; calling profileList here may
            // read profiles from disk on the first frame after a reset.
            case CONFIGS -> 17f + (float) Math.ceil(profileList().size() / 2.0) * 44f;
        };
    }

    private void hud(GuiGraphicsExtractor g, int mx, int my) {
        List<HudModule> list = huds();
        float cw = cardWidth();
        float ch = 36f;
        if (list.isEmpty()) GlassUi.text(g, "No HUD elements match your search.", left + 4, top + 8, 6f, 0xFFA9A5B2, false);
        for (int i = 0; i < list.size(); i++) {
            HudModule module = list.get(i);
            // Row-major layout: i % 2 picks the column and i / 2 the row, so index 3 lands in the
            // right column of the second row.
            float cx = left + (i % 2) * (cw + CARD_GAP);
            float cy = top + (i / 2) * 42.6f - scroll;
            // Cards entirely above top or below bottom are skipped, which also skips their hits.
            if (cy + ch <= top || cy >= bottom) continue;
            // Hover is limited to the visible slice of the card, so the part hidden under the
            // header cannot light it.
            boolean hover = Ui.inside(mx, my, cx, Math.max(top, cy), cx + cw, Math.min(bottom, cy + ch));
            darkCard(g, cx, cy, cw, ch, 22f, false,
                    Ui.animate("studio:hud:" + module.id(), hover ? 1f : 0f, 0.65f));
            float on = Ui.animate("studio:toggle:" + module.id(), module.isEnabled() ? 1f : 0f, 0.5f);
            GlassUi.text(g, Ui.ellipsize(module.name(), cw - 16f, 7f, GoonFont.Weight.REGULAR), cx + 10.5f, cy + 4.2f, 7f,
                    Ui.lerp(on, 0xFFB9B5C0, 0xFFFFFFFF), false);
            Icons.draw(g, Icons.Icon.INFO, cx + 4.5f, cy + 13.4f, 4.4f, 0xFFBDB9C4);
            GlassUi.text(g, Ui.ellipsize(module.description(), cw - 16f, 5.4f, GoonFont.Weight.REGULAR),
                    cx + 10.5f, cy + 13.2f, 5.4f, 0xFFBDB9C4, false);
            smallSwitch(g, cx + cw - 17f, cy + 26.4f, on);

            // The whole-card hit is added before the switch-corner hit; since clicks scan from the
            // end, the bottom-right corner toggles the module and the rest of the card opens its
            // settings.
            clippedHit(cx, cy, cx + cw, cy + ch, () -> openSettings(module));
            clippedHit(cx + cw - 22f, cy + 22f, cx + cw, cy + ch, () -> {
                module.toggle();
                ConfigManager.markDirty();
            });
        }
    }

    private void themes(GuiGraphicsExtractor g, int mx, int my) {
        // The cast assumes the appearance module's "theme" setting is a ModeSetting; a theme card
        // selects by name.
        ModeSetting theme = (ModeSetting) find("theme");
        List<Themes.Theme> list = themeList();
        float cw = cardWidth();
        float ch = 32f;
        for (int i = 0; i < list.size(); i++) {
            Themes.Theme entry = list.get(i);
            float cx = left + (i % 2) * (cw + CARD_GAP);
            float cy = top + (i / 2) * 36.6f - scroll;
            if (cy + ch <= top || cy >= bottom) continue;
            boolean selected = theme.is(entry.name());
            boolean hover = Ui.inside(mx, my, cx, Math.max(top, cy), cx + cw, Math.min(bottom, cy + ch));
            darkCard(g, cx, cy, cw, ch, 11.3f, selected,
                    Ui.animate("studio:theme:" + entry.name(), hover ? 1f : 0f, 0.6f), entry.accent());
            GlassUi.text(g, entry.name(), cx + 4.2f, cy + 3f, 6f, 0xFFF4F2F7, false);

            int[] swatches = entry.swatches();
            // Spacing is set so that a twelfth swatch would end 4.2 units from the right edge,
            // mirroring the left margin.
            float step = (cw - 8.4f - 6.3f) / 11f;
            for (int n = 0; n < swatches.length; n++) {
                float sx = cx + 4.2f + n * step;
                Shapes.roundRect(g, sx, cy + 18.3f, sx + 6.3f, cy + 24.6f, 1.1f, swatches[n]);
            }
            // Selecting a theme goes through changed(), which also enables the appearance module.
            clippedHit(cx, cy, cx + cw, cy + ch, () -> { theme.set(entry.name()); changed(); });
        }
        if (list.isEmpty()) GlassUi.text(g, "No matching themes.", left + 4, top + 8, 6f, 0xFFA9A5B2, false);
    }

    private Setting<?> find(String id) {
        // Throws when the id is absent, so callers never handle a null setting.
        return appearance.settings().stream().filter(v -> v.id().equals(id)).findFirst().orElseThrow();
    }

    /**
     * Index into groups(); shared by the Interface and Main pages and reset to 0 by show().
     */
    private int group;

    private String[] groups() {
        return page == Page.MAIN
                ? new String[] { "Tools", "Social", "Data" }
                : new String[] { "Visual", "Menus", "HUD" };
    }

    private static Icons.Icon groupIcon(String name) {
        return switch (name) {
            case "Visual" -> Icons.Icon.PEN;
            case "Menus" -> Icons.Icon.LAYOUT;
            case "HUD" -> Icons.Icon.MONITOR;
            case "Tools" -> Icons.Icon.COG;
            case "Social" -> Icons.Icon.USER;
            default -> Icons.Icon.CUBE;
        };
    }

    /**
     * Filtered setting list for the page, group and search it was built for; settingsGroup starts
     * at -1 so the first call always builds.
     */
    private List<Setting<?>> settingsCache = List.of();
    private Page settingsPage;
    private int settingsGroup = -1;
    private String settingsSearch = "";

    private List<Setting<?>> settingList() {
        // Only a change to page, group or search rebuilds the list; other frames return the same
        // list.
        if (settingsPage == page && settingsGroup == group && settingsSearch.equals(search)) return settingsCache;
        List<String> ids = page == Page.MAIN
                ? switch (group) {
                    case 0 -> List.of("performance_preset", "shortcuts", "screenshots", "backgrounds_folder",
                            "measurements", "projects", "recovery", "chat_workspace", "timers", "sound_inspector",
                            "stopwatch");
                    case 1 -> List.of("wardrobe", "loadouts");
                    default -> List.of("profiles", "hud_share");
                }
                : switch (group) {
                    case 0 -> List.of("menu_material", "menu_blur", "panel_opacity", "menu_background");
                    case 1 -> List.of("main_menu", "pause_menu", "hints");
                    default -> List.of("hud_arrangement", "hud_fit", "glass_hotbar", "glass_chat");
                };
        settingsPage = page;
        settingsGroup = group;
        settingsSearch = search;
        // Order follows appearance.settings(), not the id lists above, because the stream filters
        // the module's own list.
        return settingsCache = appearance.settings().stream()
            .filter(v -> ids.contains(v.id()) && matches(v.name())).toList();
    }

    private void settings(GuiGraphicsExtractor g, int mx, int my) {
        String[] names = groups();
        float listW = 78.5f;
        float ly = top + 0.5f;
        // Height includes the scroll offset so the panel's lower edge moves down while scrolled;
        // the scissor clips what lies past bottom.
        plane(g, left, ly, listW, bottom - ly + scroll, 0xB20A0B0E, 0xC409090C);
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            // Group rows use fixed positions and do not move with scroll.
            float ry = ly + 4f + i * 17;
            boolean active = group == i;
            boolean hover = Ui.inside(mx, my, left + 4, ry, left + listW - 4, ry + 14);
            float h = Ui.animate("studio:group:" + page + i, active ? 1f : (hover ? 0.5f : 0f), 0.6f);
            if (h > 0.01f) Shapes.roundRect(g, left + 4, ry, left + listW - 4, ry + 14, 3, Ui.withAlpha(0xFFFFFFFF, 0.07f * h));
            if (i > 0) Shapes.rect(g, left + 8, ry - 1.5f, left + listW - 8, ry - 1.2f, 0x18FFFFFF);
            int color = active ? 0xFFFFFFFF : 0xFFA9A5B1;
            Icons.draw(g, groupIcon(names[i]), left + 8.5f, ry + 4f, 5.8f, color);
            GlassUi.text(g, names[i], left + 19f, ry + 4.5f, 4.6f, color, false);
            // A plain hit rather than a clipped one, since these rows never scroll out of view;
            // the action resets scroll and drag because the new group has a different list.
            hit(left + 4, ry, left + listW - 4, ry + 14, () -> {
                group = index;
                scroll = 0;
                dragging = null;
                hits.clear();
            });
        }

        float px = left + listW + 6f;
        float pw = right - px;
        plane(g, px, ly, pw, bottom - ly + scroll, 0x820E0F13, 0x960B0C0F);
        GlassUi.text(g, names[group], px + 5.5f, ly + 6f, 5f, 0xFFE6E3EB, false);
        Shapes.rect(g, px + 5, ly + 14.2f, px + pw - 5, ly + 14.5f, 0x1EFFFFFF);

        List<Setting<?>> list = settingList();
        if (list.isEmpty()) GlassUi.text(g, "No matching settings.", px + 6, ly + 21, 5.5f, 0xFFA9A5B2, false);
        // Rows start below the group heading and step by 21, the same pitch contentHeight assumes.
        float cy = ly + 19f - scroll;
        for (Setting<?> setting : list) {
            float rx = px + 6;
            float rw = pw - 12;
            if (setting instanceof BooleanSetting bool) {
                float on = Ui.animate("studio:setting:" + setting.id(), bool.isOn() ? 1f : 0f, 0.5f);
                Shapes.panel(g, rx, cy, rx + rw, cy + 17, 2.5f, 0x40100E13, Ui.withAlpha(Ui.accent(), 0.35f + 0.25f * on));
                accentSwitch(g, rx + 4, cy + 4.6f, on);
                GlassUi.text(g, setting.name(), rx + 25f, cy + 5.4f, 6.4f, 0xFFF2F0F5, false);
                clippedHit(rx, cy, rx + rw, cy + 17, () -> { bool.set(!bool.isOn()); changed(); });
                cy += 21f;
            } else if (setting instanceof NumberSetting number) {
                GlassUi.text(g, setting.name(), rx + 1, cy + 1, 5.6f, 0xFFF2F0F5, false);
                String value = number.display();
                GlassUi.text(g, value, rx + rw - GoonFont.width(value, 5.6f, GoonFont.Weight.REGULAR), cy + 1,
                        5.6f, 0xFFF2F0F5, false);
                float sx = rx + 1;
                float sw = rw - 2;
                float sy = cy + 11f;
                // The fraction scales the filled track and places the marker, so 0.25 on a 100
                // unit track fills 25 units.
                float f = (float) number.fraction();
                Shapes.roundRect(g, sx, sy, sx + sw, sy + 0.9f, 0.45f, 0x40FFFFFF);
                Shapes.roundRect(g, sx, sy, sx + sw * f, sy + 0.9f, 0.45f, Ui.accent());
                Shapes.roundRect(g, sx + sw * f - 0.5f, sy - 1.7f, sx + sw * f + 0.5f, sy + 2.6f, 0.4f, Ui.accent());
                // The track's left edge and width are copied here for the drag lambda, so `drag`
                // later maps mouse x against this exact track.
                float dl = sx, dw = sw;
                // The hit area is taller than the track so the thin line is easy to grab;
                // `mouseClicked` calls `drag` right after this runs, so the value jumps to the
                // click point.
                clippedHit(sx - 2, cy + 6, sx + sw + 2, cy + 16, () -> { dragging = number; dragLeft = dl; dragWidth = dw; });
                cy += 21f;
            } else if (setting instanceof ModeSetting mode) {
                GlassUi.text(g, setting.name(), rx + 1, cy + 1, 6.2f, 0xFFF2F0F5, false);
                float ox = rx + 1.5f;
                // Options sit on one line separated by 3.2 units with no wrapping; each gets its
                // own hit sized to its text.
                for (String option : mode.modes()) {
                    float ow = GoonFont.width(option, 6f, GoonFont.Weight.REGULAR);
                    boolean selected = mode.is(option);
                    GlassUi.text(g, option, ox, cy + 10.3f, 6f, selected ? Ui.accent() : 0xFFCFCBD5, false);
                    String choice = option;
                    clippedHit(ox - 1, cy + 9, ox + ow + 1, cy + 18, () -> { mode.set(choice); changed(); });
                    ox += ow + 3.2f;
                }
                cy += 21f;
            } else if (setting instanceof ButtonSetting action) {
                boolean hover = Ui.inside(mx, my, rx, Math.max(top, cy), rx + rw, Math.min(bottom, cy + 17));
                Shapes.panel(g, rx, cy, rx + rw, cy + 17, 2.5f, hover ? 0x5A2A2730 : 0x40100E13, 0x26FFFFFF);
                GlassUi.text(g, setting.name(), rx + 5, cy + 5.4f, 5.8f, 0xFFF2F0F5, false);
                String label = action.buttonLabel();
                float lw = GoonFont.width(label, 5.4f, GoonFont.Weight.MEDIUM);
                GoonFont.draw(g, label, rx + rw - lw - 6, cy + 5.8f, 5.4f, GoonFont.Weight.MEDIUM,
                        Ui.accent(), false);
                // Runs the button's own press action; unlike the other rows it does not call
                // changed().
                clippedHit(rx, cy, rx + rw, cy + 17, action::press);
                cy += 21f;
            }
        }
    }

    // ───────── Configs ─────────

    private static final String[] CONFIG_TABS = {"All", "Saved", "Built in"};
    /**
     * Last-modified dates shown on saved setup cards.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * 0 shows all setups, 1 only saved ones, 2 only built-in ones.
     */
    private int configTab;
    /**
     * Cached profile list; null means the next profileList call reloads it.
     */
    private List<ProfileStore.Profile> profiles;
    /**
     * Formatted modified dates by profile id, cleared whenever profiles reload so changed files
     * are re-read.
     */
    private final Map<String, String> profileDates = new HashMap<>();
    private String configStatus = "";
    /**
     * Id of the setup whose bin was clicked once, or empty; armedAt holds when, and the arm lapses
     * after 5000 ms.
     */
    private String armedDelete = "";
    private long armedAt;

    private List<ProfileStore.Profile> profileList() {
        if (profiles == null) {
            profileDates.clear();
            try {
                // If listing fails the built-in presets are shown and the status bar explains why.
                profiles = ProfileStore.list();
            } catch (IOException e) {
                // Fall back to the built-ins with a message instead of a blank page.
                profiles = ProfileStore.presets();
                configStatus = "Couldn't read saved setups; built-in ones still work.";
            }
        }
        return profiles.stream()
                .filter(p -> configTab == 0 || (configTab == 1) != p.builtin())
                .filter(p -> matches(p.name()))
                .toList();
    }

    private String updated(ProfileStore.Profile profile) {
        if (profile.builtin()) return "Built in";
        // Each saved profile's file date is read once per reload; a missing file or any failure
        // shows "-".
        return profileDates.computeIfAbsent(profile.id(), id -> {
            try {
                Path file = ConfigManager.dir().resolve("profiles").resolve(id + ".json");
                return LocalDate.ofInstant(Files.getLastModifiedTime(file).toInstant(),
                        ZoneId.systemDefault()).format(DATE);
            } catch (IOException | RuntimeException e) {
                return "-";
            }
        });
    }

    /**
     * Any store action shows its message and disarms a pending delete; reload is true for actions
     * that change the saved list.
     */
    private void configResult(ProfileStore.Result result, boolean reload) {
        configStatus = result.message();
        armedDelete = "";
        if (reload) profiles = null;
    }

    private void configs(GuiGraphicsExtractor g, int mx, int my) {
        float ty = top + 1.5f;
        float tw = 87f, th = 10.5f;
        // Subtracting scroll moves the tab row with the cards, matching the 17 units contentHeight
        // adds above them.
        ty -= scroll; // The tab and every setup card scroll together.
        Shapes.panel(g, left, ty, left + tw, ty + th, 2.5f, 0xE01D1A20, 0x22FFFFFF);
        // Example: (87 - 2) / 3 is about 28.33 units per tab.
        float seg = (tw - 2f) / CONFIG_TABS.length;
        for (int i = 0; i < CONFIG_TABS.length; i++) {
            final int index = i;
            float sx = left + 1f + seg * i;
            boolean active = configTab == i;
            if (active) Shapes.roundRect(g, sx, ty + 1f, sx + seg, ty + th - 1f, 2f, Ui.lerp(0.45f, 0xFF2A2026, Ui.accent()));
            // A divider is drawn only when neither neighbouring tab is active, so the highlighted
            // tab has no line beside it.
            if (i > 0 && !active && configTab != i - 1) Shapes.rect(g, sx, ty + 2.5f, sx + 0.35f, ty + th - 2.5f, 0x22FFFFFF);
            float lw = GoonFont.width(CONFIG_TABS[i], 4.8f, GoonFont.Weight.REGULAR);
            GoonFont.draw(g, CONFIG_TABS[i], sx + (seg - lw) / 2f, ty + 2.9f, 4.8f, GoonFont.Weight.REGULAR,
                    active ? 0xFFFFFFFF : 0xFFA9A5B1, false);
            // Changing tabs resets scroll and clears hits because the filtered list and its layout
            // change.
            clippedHit(sx, ty, sx + seg, ty + th, () -> { configTab = index; scroll = 0; hits.clear(); });
        }

        float bx = left + tw + 5f, bw = 46f;
        boolean saveHover = Ui.inside(mx, my, bx, ty, bx + bw, ty + th);
        Shapes.panel(g, bx, ty, bx + bw, ty + th, 2.5f, saveHover ? 0xF02E2A33 : 0xE01D1A20, 0x22FFFFFF);
        Icons.draw(g, Icons.Icon.SAVE, bx + 4f, ty + 2.6f, 5.3f, 0xFFE8E4EE);
        GoonFont.draw(g, "Save", bx + 12f, ty + 2.9f, 4.8f, GoonFont.Weight.REGULAR, 0xFFF2F0F5, false);
        clippedHit(bx, ty, bx + bw, ty + th, () -> {
            // Find the next free setup name.
            int n = 1;
            // Called only so the cache is loaded; names come from the full list, not the filtered
            // one, so a hidden tab cannot produce a duplicate name.
            profileList();
            List<String> saved = profiles.stream().map(ProfileStore.Profile::name).toList();
            while (saved.contains("Setup " + n)) n++;
            configResult(ProfileStore.create("Setup " + n), true);
        });

        float shareX = right - 39f;
        Shapes.panel(g, shareX, ty, right, ty + th, 2.5f, 0xE01D1A20, 0x22FFFFFF);
        GoonFont.draw(g, "Share HUD", shareX + 4f, ty + 2.9f, 4.8f, GoonFont.Weight.REGULAR, 0xFFF2F0F5, false);
        clippedHit(shareX, ty, right, ty + th, () -> minecraft.gui.setScreen(new HudExchangeScreen(this)));

        // Shown only while the store reports something to undo; undo does not reload the list.
        if (ProfileStore.canUndo()) {
            float ux = bx + bw + 5f, uw = 40f;
            boolean undoHover = Ui.inside(mx, my, ux, ty, ux + uw, ty + th);
            Shapes.panel(g, ux, ty, ux + uw, ty + th, 2.5f, undoHover ? 0xF02E2A33 : 0xE01D1A20,
                    Ui.withAlpha(Ui.accent(), 0.50f));
            GoonFont.draw(g, "Undo load", ux + 4f, ty + 2.9f, 4.8f, GoonFont.Weight.REGULAR, Ui.accent(), false);
            clippedHit(ux, ty, ux + uw, ty + th, () -> configResult(ProfileStore.undo(), false));
        }
        // Checked every frame, so the second bin click must come within 5 seconds of the first.
        if (!armedDelete.isEmpty() && System.currentTimeMillis() - armedAt > 5000) armedDelete = "";

        List<ProfileStore.Profile> list = profileList();
        float cw = cardWidth();
        float ch = 40f;
        // Cards start 17 units below top, after the tab row, and scroll with it.
        float cardsTop = top + 17f - scroll;
        if (list.isEmpty()) GlassUi.text(g, "No setups here yet. Save your current setup to start.",
                left + 1, cardsTop + 4, 5.4f, 0xFFA9A5B2, false);
        for (int i = 0; i < list.size(); i++) {
            ProfileStore.Profile profile = list.get(i);
            float cx = left + (i % 2) * (cw + CARD_GAP);
            float cy = cardsTop + (i / 2) * 44f;
            if (cy + ch <= top || cy >= bottom) continue;
            darkCard(g, cx, cy, cw, ch, 16f, false, 0f);
            Icons.draw(g, Icons.Icon.FOLDER, cx + 4.5f, cy + 4.6f, 6.6f, 0xFFE8E4EE);
            GoonFont.draw(g, Ui.ellipsize(profile.name(), cw - 20f, 5.4f, GoonFont.Weight.REGULAR), cx + 14f, cy + 2.8f,
                    5.4f, GoonFont.Weight.REGULAR, 0xFFF4F2F7, false);
            GoonFont.draw(g, profile.builtin() ? "Goon Client" : "Saved locally", cx + 14f, cy + 9.4f,
                    4.2f, GoonFont.Weight.REGULAR, 0xFF9C98A4, false);
            GoonFont.draw(g, "Enabled:", cx + 4.5f, cy + 21f, 4.6f, GoonFont.Weight.REGULAR, 0xFFB9B5C0, false);
            GoonFont.draw(g, profile.enabledCount() + " modules", cx + 29f, cy + 21f, 4.6f,
                    GoonFont.Weight.REGULAR, 0xFFB9B5C0, false);
            GoonFont.draw(g, "Updated:", cx + 4.5f, cy + 28.5f, 4.6f, GoonFont.Weight.REGULAR, 0xFFB9B5C0, false);
            GoonFont.draw(g, updated(profile), cx + 29f, cy + 28.5f, 4.6f, GoonFont.Weight.REGULAR, 0xFFB9B5C0, false);

            // Buttons are placed right to left from 4.5 units inside the card edge: for saved
            // setups trash, overwrite and load end 9, 20 and 31 units in; built-ins get only load
            // at 9.
            float ax = cx + cw - 4.5f;
            if (!profile.builtin()) {
                boolean armed = armedDelete.equals(profile.id());
                ax -= 9f;
                // The first click arms this setup and asks for confirmation; only a second click
                // on the same setup while armed deletes it.
                iconButton(g, Icons.Icon.TRASH, ax, cy + 24.5f, mx, my, armed ? 0xFFF0616D : 0xFFE8E4EE, () -> {
                    if (armedDelete.equals(profile.id())) configResult(ProfileStore.delete(profile), true);
                    else {
                        armedDelete = profile.id();
                        armedAt = System.currentTimeMillis();
                        configStatus = "Click the bin again to remove \"" + profile.name() + "\".";
                    }
                });
                ax -= 11f;
                iconButton(g, Icons.Icon.DOWNLOAD, ax, cy + 24.5f, mx, my, 0xFFE8E4EE,
                        () -> configResult(ProfileStore.overwrite(profile), true));
            }
            ax -= profile.builtin() ? 9f : 11f;
            iconButton(g, Icons.Icon.UPLOAD, ax, cy + 24.5f, mx, my, 0xFFE8E4EE,
                    () -> configResult(ProfileStore.load(profile), false));
        }
        // The status line overlays the bottom 10 units of the content area and stays until a page
        // switch or another action replaces it.
        if (!configStatus.isEmpty()) {
            float sy = bottom - 8f;
            Shapes.rect(g, left, sy - 2, right, bottom, 0xD8211E24);
            GlassUi.text(g, Ui.ellipsize(configStatus, right - left - 2, 4.8f, GoonFont.Weight.REGULAR),
                    left + 1, sy, 4.8f, 0xFFD2CED8, false);
        }
    }

    /**
     * A 9 by 9 button whose hit is clipped to the viewport like the card it sits on.
     */
    private void iconButton(GuiGraphicsExtractor g, Icons.Icon icon, float bx, float by, int mx, int my, int color, Runnable action) {
        boolean hover = Ui.inside(mx, my, bx, by, bx + 9f, by + 9f);
        Shapes.roundRect(g, bx, by, bx + 9f, by + 9f, 2f, hover ? 0xFF3A363F : 0xFF2A272E);
        Icons.draw(g, icon, bx + 1.8f, by + 1.8f, 5.4f, color);
        clippedHit(bx, by, bx + 9f, by + 9f, action);
    }

    // ───────── Design helpers ─────────

    private static void plane(GuiGraphicsExtractor g, float x, float y, float w, float h, int top, int bottom) {
        // Vertical gradient from the top colour to the bottom colour with a faint outline on the
        // same rounded rectangle.
        Shapes.gradientRect(g, x, y, x + w, y + h, 3.5f, 3.5f, top, bottom);
        Shapes.outline(g, x, y, x + w, y + h, 3.5f, 0x34474E5A);
    }

    private void darkCard(GuiGraphicsExtractor g, float cx, float cy, float cw, float ch, float header,
                          boolean selected, float hover) {
        // Uses the current accent; the theme page passes each theme's own accent so cards preview
        // it.
        darkCard(g, cx, cy, cw, ch, header, selected, hover, Ui.accent());
    }

    private void darkCard(GuiGraphicsExtractor g, float cx, float cy, float cw, float ch, float header,
                          boolean selected, float hover, int accent) {
        // Selected cards mix 32 percent accent into the base; others lighten toward a lighter grey
        // by up to half as hover rises.
        int fill = selected ? Ui.lerp(0.32f, 0xFF242227, accent) : Ui.lerp(hover * 0.5f, 0xFF201F23, 0xFF2B2A2F);
        Shapes.panel(g, cx, cy, cx + cw, cy + ch, 2.5f, Ui.withAlpha(fill, 0.94f),
                selected ? Ui.withAlpha(accent, 0.90f) : 0x22FFFFFF);
        // A header of 0 draws a plain card with no band or divider.
        if (header > 0) {
            int band = selected ? Ui.lerp(0.35f, 0xFF3C3A40, accent) : 0xFF3A383E;
            Shapes.roundRect(g, cx + 0.5f, cy + 0.5f, cx + cw - 0.5f, cy + header, 2.2f, Ui.withAlpha(band, 0.55f));
            Shapes.rect(g, cx + 3.5f, cy + header, cx + cw - 3.5f, cy + header + 0.35f,
                    selected ? Ui.withAlpha(accent, 0.5f) : 0x30FFFFFF);
        }
    }

    private static void smallSwitch(GuiGraphicsExtractor g, float sx, float sy, float on) {
        Shapes.roundRect(g, sx, sy, sx + 10, sy + 5, 2.5f, Ui.lerp(on, 0xFF3A383F, 0xFF8E8A96));
        // The knob slides from sx + 2.5 when off to sx + 7.5 when on, following the animated
        // value.
        float kx = sx + 2.5f + on * 5f;
        Shapes.circle(g, kx, sy + 2.5f, 2.2f, 0xFF2A282E);
        Shapes.circle(g, kx, sy + 2.5f, 1.7f, 0xFFF4F2F7);
    }

    /** Compact switch for expanded setting cards. */
    private static void accentSwitch(GuiGraphicsExtractor g, float sx, float sy, float on) {
        // The knob centre moves from sx + 4 to sx + 12 as `on` goes from 0 to 1.
        Shapes.roundRect(g, sx, sy, sx + 16, sy + 8, 4, Ui.lerp(on, 0xFF3A383F, Ui.accent()));
        Shapes.circle(g, sx + 4f + on * 8f, sy + 4f, 3f, 0xFFFFFFFF);
    }

    private void hit(float x1, float y1, float x2, float y2, Runnable action) {
        hits.add(new Hit(x1, y1, x2, y2, action));
    }

    private void clippedHit(float x1, float y1, float x2, float y2, Runnable action) {
        // Rectangles wholly outside the viewport are dropped and partial ones are cut to it, so
        // content scrolled under the header or past the bottom cannot be clicked; 50 to 70 with
        // top 61.75 becomes 61.75 to 70.
        if (y2 > top && y1 < bottom) hit(x1, Math.max(top, y1), x2, Math.min(bottom, y2), action);
    }

    private void openSettings(dev.zalvidor.client.module.Module module) {
        // The ClickGUI opens already showing this module's settings and returns here when closed.
        ClickGuiScreen screen = new ClickGuiScreen(this);
        screen.openSettingsFor(module);
        minecraft.gui.setScreen(screen);
    }

    private void changed() {
        // Editing any appearance setting turns the module on so the edit takes effect, then marks
        // the config for saving.
        appearance.setEnabled(true);
        ConfigManager.markDirty();
    }

    private void drag(double realX) {
        if (dragging != null) {
            // Example: track left 200, width 100 and a content x of 260 give 0.6; positions before
            // or past the track clamp to 0 or 1.
            dragging.setFraction(Math.max(0, Math.min(1, (realX / s - dragLeft) / dragWidth)));
            changed();
        }
    }

    // ───────── Input ─────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Button 1 runs the hit list and button 3 opens HUD element settings; every other button
        // returns at once.
        boolean right = event.button() == 3;
        if (event.button() != 1 && !right) return true;
        searchFocus = false;
        double mx = event.x() / s, my = event.y() / s;
        // Right clicks on the HUD page test card geometry directly rather than hits, so the switch
        // corner opens settings too.
        if (right && page == Page.HUD) {
            List<HudModule> list = huds();
            float cw = cardWidth();
            for (int i = 0; i < list.size(); i++) {
                float cx = left + (i % 2) * (cw + CARD_GAP);
                float cy = top + (i / 2) * 42.6f - scroll;
                if (Ui.inside(mx, my, cx, Math.max(top, cy), cx + cw, Math.min(bottom, cy + 36f))) {
                    openSettings(list.get(i));
                    return true;
                }
            }
            // Returns true even when nothing was hit, so this screen always consumes the click.
            return true;
        }
        if (right) return true;
        // Scans newest first and runs only the first match, giving later-drawn rectangles
        // priority.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (Ui.inside(mx, my, hit.x1, hit.y1, hit.x2, hit.y2)) {
                hit.action.run();
                // Called after every hit action; it only acts when that action just set a slider,
                // moving it to the click point.
                drag(event.x());
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Moves the captured slider whatever the button; with nothing captured it does nothing.
        drag(event.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends the drag, so the next drag event no longer changes a value.
        dragging = null;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // The scroll area extends 6 units right of the content to include the scrollbar.
        if (Ui.inside(mx / s, my / s, left, top, right + 6, bottom)) {
            // Each wheel step moves 18 content units, clamped to the same range as the frame
            // clamp.
            scroll = Math.max(0, Math.min(Math.max(0, extent - (bottom - top)), scroll - (float) dy * 18f));
            // Hits from the last frame no longer match the new positions, and an ongoing slider
            // drag is dropped.
            hits.clear();
            dragging = null;
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        if (!searchFocus) return false;
        // Characters are appended only while the query is under 64 chars; typing resets scroll
        // because results change.
        if (search.length() < 64) {
            search = search + input.codepointAsString();
            scroll = 0;
            hits.clear();
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        if (input.hasAltDown() && input.key() == 11) {
            Interface.toggleHints();
            return true;
        }
        if (input.hasControlDown() && input.key() == 9) {
            searchFocus = true;
            return true;
        }
        // With no search and no focus this key closes the screen; otherwise it clears the search
        // and focus first, so closing takes a second press.
        if (input.key() == 41) {
            if (search.isEmpty() && !searchFocus) onClose();
            else {
                search = "";
                searchFocus = false;
                scroll = 0;
                hits.clear();
            }
            return true;
        }
        if (input.key() == 42 && searchFocus) {
            // Removes the last code point rather than the last char, so a surrogate pair goes away
            // whole.
            if (!search.isEmpty()) search = search.substring(0, search.offsetByCodePoints(search.length(), -1));
            scroll = 0;
            hits.clear();
            return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public void removed() {
        // Restores the HUD hidden in init and saves the config.
        GlassUi.restoreHud(this.minecraft);
        dragging = null;
        hits.clear();
        ConfigManager.save();
    }

    @Override
    public void onClose() {
        // Saves before returning to the screen that opened this one.
        ConfigManager.save();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Word-wraps text at whitespace into at most {@code max} lines; any overflow
     * is joined into the last line and ellipsized.
     */
    public static List<String> wrap(String value, float width, float size, int max) {
        List<String> lines = new ArrayList<>();
        String line = "";
        // A word wider than the width stays whole on its own line.
        for (String word : value.split("\\s+")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && GoonFont.width(next, size, GoonFont.Weight.REGULAR) > width) {
                lines.add(line);
                line = word;
            } else line = next;
        }
        if (!line.isEmpty()) lines.add(line);
        if (lines.size() > max) {
            String tail = String.join(" ", lines.subList(max - 1, lines.size()));
            lines = new ArrayList<>(lines.subList(0, max - 1));
            lines.add(Ui.ellipsize(tail, width, size, GoonFont.Weight.REGULAR));
        }
        return lines;
    }

    /**
     * Bounds are in content units, compared against the mouse divided by s.
     */
    private record Hit(float x1, float y1, float x2, float y2, Runnable action) {}
}
