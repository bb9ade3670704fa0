/*
 * Shows a two-pane setup manager: a scrollable list of saved and built-in setups from ProfileStore
 * on the left, and on the right the selected setup's details, world-link buttons,
 * load/overwrite/delete/undo actions and a name field for saving the current settings. Each render
 * frame rebuilds the hits list of clickable rectangles in scaled coordinates, and mouseClicked
 * tests clicks against that list, so input only reaches controls drawn in the latest frame. The
 * fields selected, armed, nameFocus and status are shared by the drawing code, the click callbacks
 * and the key handlers. init must run before rendering, because it sets the scale s and the layout
 * bounds that drawing, clicking and scrolling all read.
 */
package dev.zalvidor.client.gui;

import com.google.gson.JsonObject;

import dev.zalvidor.client.config.ProfileStore;
import dev.zalvidor.client.config.ServerProfiles;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.module.ModuleManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class ProfileScreen extends Screen implements GoonScreen {
    private static final float BODY = 8.2f;
    private static final float SMALL = 7.4f;
    private final Screen parent;
    /**
     * Click targets collected during the latest extractRenderState call, in draw order; cleared at
     * the start of every frame.
     */
    private final List<Hit> hits = new ArrayList<>();
    private List<ProfileStore.Profile> profiles = List.of();
    private ProfileStore.Profile selected;
    /**
     * UI scale applied to all drawing; mouse coordinates are divided by it to reach the same space
     * as the layout fields below.
     */
    private float s;
    private float x;
    private float y;
    private float w;
    private float h;
    private float listTop;
    private float listBottom;
    private float listLeft;
    private float listRight;
    private float scroll;
    private String name = "";
    private String status = "Load a setup, or save your current settings under a new name.";
    /**
     * Action awaiting a second click ("save" or "delete"), or empty; armedAt records when it was
     * armed so confirm and the render-time expiry check can enforce the 5000 ms window.
     */
    private String armed = "";
    private boolean nameFocus;
    /**
     * While set with the field focused, the next typed character replaces the whole name and
     * backspace clears it.
     */
    private boolean selectAll;
    private boolean error;
    private long armedAt;

    public ProfileScreen(Screen parent) {
        super(Component.literal("Goon setups"));
        this.parent = parent;
        refresh("");
    }

    /**
     * Reloads the list and reselects the profile whose id equals preferred, falling back to the
     * first entry, or null when the list is empty. A read failure falls back to the built-in
     * presets and shows an error status.
     */
    private void refresh(String preferred) {
        try {
            profiles = ProfileStore.list();
        } catch (IOException exception) {
            profiles = ProfileStore.presets();
            status = "Couldn't read your saved setups. Built-in setups are available.";
            error = true;
        }
        selected = profiles.stream().filter(profile -> profile.id().equals(preferred)).findFirst().orElse(profiles.isEmpty() ? null : profiles.getFirst());
        // Clamps scroll to 0..(content height − visible list height), with each row taking 43
        // units (40 drawn plus a 3-unit gap); e.g. 10 profiles in a 273-unit list allow at most
        // 430 − 273 = 157. When called from the constructor the list bounds are still 0, so init
        // clamps again after layout.
        scroll = Math.max(0f, Math.min(scroll, Math.max(0f, profiles.size() * 43 - (listBottom - listTop))));
    }

    @Override
    protected void init() {
        // Refreshes first, keeping the current selection by id, so the list reflects the store
        // each time the screen is initialised or resized.
        refresh(selected == null ? "" : selected.id());
        // Scale is the smaller of Ui.menuScale and the factor that fits a 640×420 layout, floored
        // at 0.01 so the divisions below never divide by zero; e.g. a 1280×840 window gives at
        // most 2, making the virtual size 640×420.
        s = Math.max(0.01f, Math.min(Ui.menuScale(width, height), Math.min(width / 640f, height / 420f)));
        float vw = width / s, vh = height / s;
        // The panel is capped at 640×390 virtual units and keeps a 14-unit side margin and 15-unit
        // top/bottom margin when the window is smaller.
        w = Math.min(640, vw - 28);
        h = Math.min(390, vh - 30);
        x = (vw - w) / 2;
        y = (vh - h) / 2;
        listLeft = x + 18;
        listRight = x + 208;
        // The list runs from 70 below the panel top to 47 above its bottom, so with h = 390 it is
        // 273 units tall.
        listTop = y + 70;
        listBottom = y + h - 47;
        scroll = Math.max(0f, Math.min(scroll, Math.max(0f, profiles.size() * 43 - (listBottom - listTop))));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int realX, int realY, float partialTick) {
        // Converts the real mouse position into the scaled space used by every hit test below.
        int mx = (int) (realX / s), my = (int) (realY / s);
        hits.clear();
        g.pose().pushMatrix();
        g.pose().scale(s, s);
        GlassUi.panel(g, x, y, w, h, 1);
        text(g, "Your setups", x + 20, y + 18, 15, GoonFont.Weight.BOLD, 0xfff4f5f7);
        text(g, "Modules, settings and HUD layouts for the way you play.", x + 20, y + 42, BODY, GoonFont.Weight.REGULAR, 0xff8b9099);
        button(g, "Share HUD", x + w - 160, y + 16, 80, mx, my, true, false, () -> minecraft.gui.setScreen(new HudExchangeScreen(this)));
        button(g, "Done", x + w - 73, y + 16, 54, mx, my, true, false, this::onClose);

        Shapes.rect(g, x + 220, y + 70, x + 220.5f, y + h - 48, 0xff26272b);
        // Clips rows to the list area so partly scrolled rows are cut at its edges.
        g.enableScissor((int) listLeft - 1, (int) listTop - 1, (int) listRight + 1, (int) listBottom);
        for (int i = 0; i < profiles.size(); i++) {
            ProfileStore.Profile profile = profiles.get(i);
            float ry = listTop + i * 43 - scroll;
            // Skips rows wholly outside the visible band; for partly visible rows the hover and
            // hit rectangles are clamped to listTop..listBottom so clicks just above or below the
            // list don't select them.
            if (ry + 40 <= listTop || ry >= listBottom) {
                continue;
            }
            boolean active = selected != null && selected.id().equals(profile.id());
            boolean hover = Ui.inside(mx, my, listLeft, Math.max(ry, listTop), listRight, Math.min(ry + 40, listBottom));
            // Hover fade is keyed by profile id so each row keeps its own animation state across
            // frames.
            float a = Ui.animate("profiles:hover:" + profile.id(), hover ? 1 : 0, 0.6f);
            Shapes.panel(g, listLeft, ry, listRight, ry + 40, 7, active ? Ui.withAlpha(Ui.accent(), 0.18f) : Ui.lerp(a, 0x48272331, 0x66534d60), active ? Ui.withAlpha(Ui.accent(), 0.65f) : Ui.withAlpha(0xff26272b, a));
            text(g, Ui.ellipsize(profile.name(), 160, 9.2f, GoonFont.Weight.BOLD), listLeft + 10, ry + 7, 9.2f, GoonFont.Weight.BOLD, active ? 0xfff4f5f7 : 0xff8b9099);
            text(g, (profile.builtin() ? "Built in" : "Saved") + " · " + profile.enabledCount() + " enabled", listLeft + 10, ry + 23, SMALL, GoonFont.Weight.REGULAR, 0xff8b9099);
            // Selecting a row cancels any pending confirmation, so a Delete armed for one setup
            // can't be confirmed on another.
            hits.add(new Hit(listLeft, Math.max(ry, listTop), listRight, Math.min(ry + 40, listBottom), () -> {
                selected = profile;
                armed = "";
                nameFocus = false;
            }));
        }
        g.disableScissor();
        // Thumb length is proportional to the visible fraction with an 18-unit minimum; e.g. 273
        // visible of 430 gives 273×273/430 ≈ 173, and at full scroll its top sits 273 − 173 ≈ 100
        // below listTop.
        float max = Math.max(0, profiles.size() * 43 - (listBottom - listTop));
        if (max > 0) {
            float thumb = Math.max(18, (listBottom - listTop) * (listBottom - listTop) / (profiles.size() * 43f));
            float ty = listTop + (listBottom - listTop - thumb) * scroll / max;
            Shapes.roundRect(g, listRight + 3, ty, listRight + 5, ty + thumb, 1, 0xff383a40);
        }

        float left = x + 238;
        float right = x + w - 20;
        float available = right - left;
        if (selected != null) {
            text(g, Ui.ellipsize(selected.name(), available, 12, GoonFont.Weight.BOLD), left, y + 74, 12, GoonFont.Weight.BOLD, 0xfff4f5f7);
            float yy = y + 95;
            for (String line : wrap(selected.description(), available, BODY, 3)) {
                text(g, line, left, yy, BODY, GoonFont.Weight.REGULAR, 0xff8b9099);
                yy += 11;
            }
            text(g, "Enabled modules", left, y + 134, BODY, GoonFont.Weight.BOLD, 0xfff4f5f7);
            // Lists enabled modules in ModuleManager order by looking up each module id in the
            // setup's modules object; a module counts only when its entry has an enabled flag that
            // is true.
            com.google.gson.JsonObject modules = selected.settings().getAsJsonObject("modules");
            List<String> names = new ArrayList<>();
            for (dev.zalvidor.client.module.Module module : ModuleManager.all()) {
                com.google.gson.JsonObject item = modules.getAsJsonObject(module.id());
                if (item != null && item.has("enabled") && item.get("enabled").getAsBoolean()) {
                    names.add(module.name());
                }
            }
            yy = y + 149;
            // The row budget works out to (h − 294) / 10 clamped to 1..4; h = 390 gives 9, so 4
            // lines.
            int rows = Math.max(1, Math.min(4, (int) ((h - 145 - yy + y) / 10)));
            for (String line : wrap(String.join(" · ", names), available, SMALL, rows)) {
                text(g, line, left, yy, SMALL, GoonFont.Weight.REGULAR, 0xff8b9099);
                yy += 10;
            }
        }
        // Expires an armed confirmation after 5000 ms even without further input, resetting the
        // status so the button label reverts.
        if (!armed.isEmpty() && System.currentTimeMillis() - armedAt > 5000) {
            armed = "";
            status = "Confirmation expired. Select the action again.";
            error = false;
        }
        text(g, Ui.ellipsize(ServerProfiles.linkLabel(), available, SMALL, GoonFont.Weight.REGULAR), left, y + h - 188, SMALL, GoonFont.Weight.REGULAR, 0xff8b9099);
        float linkWidth = (available - 5) / 2f;
        button(g, "Link selected setup", left, y + h - 176, linkWidth, mx, my, selected != null && ServerProfiles.canLink(), false, () -> result(ServerProfiles.bind(selected), false));
        button(g, "Unlink this world", left + linkWidth + 5, y + h - 176, linkWidth, mx, my, ServerProfiles.canLink() && ServerProfiles.linked(), false, () -> result(ServerProfiles.unbind(), false));
        float actions = y + h - 133;
        float gap = 5f;
        // Four equal-width action buttons share the width minus three 5-unit gaps; with w = 640,
        // available is 382 and each button is 91.75 wide.
        float loadW = (available - gap * 3) / 4;
        float updateW = loadW;
        float deleteW = loadW;
        float undoW = loadW;
        button(g, "Load setup", left, actions, loadW, mx, my, selected != null, true, () -> result(ProfileStore.load(selected), false));
        // Overwrite and Delete are enabled only for non-builtin setups and go through confirm, so
        // the first click arms and a second click within 5000 ms runs; both reload the list on
        // success.
        button(g, armed.equals("save") ? "Confirm save" : "Overwrite", left + loadW + gap, actions, updateW, mx, my, selected != null && !selected.builtin(), false, () -> confirm("save", () -> result(ProfileStore.overwrite(selected), true)));
        button(g, armed.equals("delete") ? "Confirm" : "Delete", left + loadW + updateW + gap * 2, actions, deleteW, mx, my, selected != null && !selected.builtin(), false, () -> confirm("delete", () -> result(ProfileStore.delete(selected), true)));
        button(g, "Undo", left + loadW + updateW + deleteW + gap * 3, actions, undoW, mx, my, ProfileStore.canUndo(), false, () -> result(ProfileStore.undo(), false));
        text(g, "Save the current setup", left, y + h - 91, BODY, GoonFont.Weight.BOLD, 0xfff4f5f7);
        float fieldY = y + h - 73, fieldW = available - 81;
        Shapes.panel(g, left, fieldY, left + fieldW, fieldY + 24, 6, 0xff141517, nameFocus ? Ui.accent() : 0xff383a40);
        String shown = Ui.ellipsize(name.isEmpty() ? "Name this setup" : name, fieldW - 15, BODY, GoonFont.Weight.REGULAR);
        // The selection highlight spans the shown text; otherwise the caret blinks every 530 ms at
        // the end of the shown text.
        if (nameFocus && selectAll && !name.isEmpty()) {
            Shapes.roundRect(g, left + 5, fieldY + 5, left + 7 + GoonFont.width(shown, BODY, GoonFont.Weight.REGULAR), fieldY + 19, 2, Ui.withAlpha(Ui.accent(), 0.20f));
        }
        text(g, shown, left + 7, fieldY + 8, BODY, GoonFont.Weight.REGULAR, name.isEmpty() ? 0xff8b9099 : 0xfff4f5f7);
        if (nameFocus && !selectAll && (System.currentTimeMillis() / 530) % 2 == 0) {
            float cx = left + 7 + (name.isEmpty() ? 0 : GoonFont.width(shown, BODY, GoonFont.Weight.REGULAR));
            Shapes.rect(g, cx, fieldY + 6, cx + 0.65f, fieldY + 18, Ui.accent());
        }
        // Clicking the field focuses it and drops a pending confirmation.
        hits.add(new Hit(left, fieldY, left + fieldW, fieldY + 24, () -> {
            nameFocus = true;
            armed = "";
        }));
        button(g, "Save new", right - 75, fieldY, 75, mx, my, !name.isBlank(), false, this::create);

        float yy = y + h - 34;
        for (String line : wrap(status, available, SMALL, 2)) {
            text(g, line, left, yy, SMALL, GoonFont.Weight.REGULAR, error ? 0xfff5b83d : 0xff8b9099);
            yy += 10;
        }
        // Counts only non-builtin profiles.
        text(g, profiles.stream().filter(p -> !p.builtin()).count() + " / 32 saved locally", listLeft, y + h - 29, SMALL, GoonFont.Weight.REGULAR, 0xff8b9099);
        g.pose().popMatrix();
        super.extractRenderState(g, realX, realY, partialTick);
    }

    /**
     * Runs the action only on a second call with the same action name within 5000 ms of arming;
     * otherwise (first click, different action or expired) it arms this action, restarts the timer
     * and shows the matching prompt.
     */
    private void confirm(String action, Runnable run) {
        if (armed.equals(action) && System.currentTimeMillis() - armedAt <= 5000) {
            armed = "";
            run.run();
        } else {
            armed = action;
            armedAt = System.currentTimeMillis();
            error = false;
            status = action.equals("save") ? "Click Confirm save to replace this saved setup with your current settings." : "Click Confirm to remove this saved setup. Current settings are kept.";
        }
    }

    /**
     * Shows the store's message, flags it as an error when not ok and clears any armed action; the
     * list is reloaded only when asked and the operation succeeded, keeping the current selection
     * by id.
     */
    private void result(ProfileStore.Result result, boolean reload) {
        status = result.message();
        error = !result.ok();
        armed = "";
        if (reload && result.ok()) {
            refresh(selected == null ? "" : selected.id());
        }
    }

    /**
     * Uses the stripped name; after a successful create the list is reloaded, the selection moves
     * to the first non-builtin setup with exactly that name (or stays put if none matches), and
     * the field is reset.
     */
    private void create() {
        String label = name.strip();
        ProfileStore.Result result = ProfileStore.create(label);
        result(result, true);
        if (result.ok()) {
            selected = profiles.stream().filter(profile -> !profile.builtin() && profile.name().equals(label)).findFirst().orElse(selected);
            name = "";
            selectAll = false;
            nameFocus = false;
        }
    }

    /**
     * Draws a 24-unit-tall button and registers its click target only when enabled, so a click on
     * a disabled button falls through to other targets or to the unfocus path in mouseClicked.
     */
    private void button(GuiGraphicsExtractor g, String label, float bx, float by, float bw, int mx, int my, boolean enabled, boolean primary, Runnable action) {
        boolean hover = enabled && Ui.inside(mx, my, bx, by, bx + bw, by + 24);
        float a = Ui.animate("profile:button:" + bx + ":" + by, hover ? 1 : 0, 0.7f);
        Shapes.panel(g, bx, by, bx + bw, by + 24, 6, primary && enabled ? Ui.accent() : Ui.lerp(a, 0xff1e1f23, 0xff25262b), primary && enabled ? Ui.accent() : 0xff26272b);
        String shown = Ui.ellipsize(label, bw - 12, SMALL, GoonFont.Weight.BOLD);
        text(g, shown, bx + (bw - GoonFont.width(shown, SMALL, GoonFont.Weight.BOLD)) / 2, by + 8, SMALL, GoonFont.Weight.BOLD, !enabled ? 0xff5d6169 : primary ? 0xff08130e : 0xfff4f5f7);
        if (enabled) {
            hits.add(new Hit(bx, by, bx + bw, by + 24, () -> {
                // Every button click unfocuses the name field before its action runs.
                nameFocus = false;
                action.run();
            }));
        }
    }

    private static void text(GuiGraphicsExtractor g, String text, float x, float y, float size, GoonFont.Weight weight, int color) {
        GoonFont.draw(g, text, x, y, size, weight, color, false);
    }

    /**
     * Greedy word wrap on single spaces, measured in the regular weight. When a break would
     * complete the limit-th line, that line gets "…" appended, is trimmed to width and the
     * remaining words are dropped; e.g. with limit 2, text needing three lines returns two, the
     * second ending in "…".
     */
    private static List<String> wrap(String text, float width, float size, int limit) {
        List<String> lines = new ArrayList<>();
        String row = "";
        for (String word : text.split(" ")) {
            String next = row.isEmpty() ? word : row + " " + word;
            // A word is always placed on an empty row even when wider than the width, so the loop
            // always advances.
            if (!row.isEmpty() && GoonFont.width(next, size, GoonFont.Weight.REGULAR) > width) {
                lines.add(row);
                row = word;
                if (lines.size() == limit) {
                    lines.set(limit - 1, Ui.ellipsize(lines.getLast() + "…", width, size, GoonFont.Weight.REGULAR));
                    return lines;
                }
            } else {
                row = next;
            }
        }
        if (!row.isEmpty()) {
            lines.add(Ui.ellipsize(row, width, size, GoonFont.Weight.REGULAR));
        }
        return lines;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1 is handled; other buttons are consumed without any action.
        if (event.button() != 1) {
            return true;
        }
        double mx = event.x() / s, my = event.y() / s;
        // Scans from the last added target so the one drawn latest wins where rectangles overlap;
        // the first match consumes the click.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (Ui.inside(mx, my, hit.x1, hit.y1, hit.x2, hit.y2)) {
                hit.action.run();
                return true;
            }
        }
        // A click on no target unfocuses the name field.
        nameFocus = false;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Scrolls only while the pointer is over the list, 30 units per wheel step, clamped to the
        // same range as refresh and init.
        if (Ui.inside(mx / s, my / s, listLeft, listTop, listRight, listBottom)) {
            scroll = Math.max(0, Math.min(Math.max(0, profiles.size() * 43 - (listBottom - listTop)), scroll - (float) dy * 30));
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (nameFocus && event.isAllowedChatCharacter()) {
            String typed = event.codepointAsString();
            if (selectAll) {
                name = "";
                selectAll = false;
            }
            // Caps the name at 32 UTF-16 chars; a character that would exceed the cap is dropped.
            if (name.length() + typed.length() <= 32) {
                name += typed;
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key 41 closes and 43 toggles field focus; while focused, 4 with control selects all, 42
        // deletes and 40 saves a new setup; unfocused, 40 loads the selection and 82/81 move to
        // the previous/next row.
        if (event.key() == 41) {
            onClose();
            return true;
        }
        if (event.key() == 43) {
            nameFocus = !nameFocus;
            return true;
        }
        if (nameFocus) {
            if (event.hasControlDown() && event.key() == 4) {
                selectAll = true;
                return true;
            }
            if (event.key() == 42) {
                // Clears the whole name under select-all or with control held; otherwise removes
                // the last code point, so a surrogate pair is deleted as one.
                name = selectAll || event.hasControlDown() ? "" : name.isEmpty() ? "" : name.substring(0, name.offsetByCodePoints(name.length(), -1));
                selectAll = false;
                return true;
            }
            if (event.key() == 40) {
                create();
                return true;
            }
        } else if (selected != null) {
            if (event.key() == 40) {
                result(ProfileStore.load(selected), false);
                return true;
            }
            if (event.key() == 82 || event.key() == 81) {
                int i = profiles.indexOf(selected);
                // Clamped to the list bounds, so moving past either end stays on the end row.
                i = Math.max(0, Math.min(profiles.size() - 1, i + (event.key() == 82 ? -1 : 1)));
                selected = profiles.get(i);
                // Adjusts scroll just enough to keep the row fully visible: aligns its top when it
                // is above, or its bottom edge with listBottom when it is below.
                float ry = i * 43;
                if (ry < scroll) {
                    scroll = ry;
                } else if (ry + 40 > scroll + listBottom - listTop) {
                    scroll = ry + 40 - (listBottom - listTop);
                }
                armed = "";
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Click rectangle in scaled coordinates, with the callback to run.
     */
    private record Hit(float x1, float y1, float x2, float y2, Runnable action) {
    }
}
