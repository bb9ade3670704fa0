/*
 * Shows the player's own expedition plan with copy actions, next to a preview decoded from the
 * clipboard that can be saved as a new plan in the ExpeditionStore. Each render clears and refills
 * the hits list through button. Clicks, Tab focus and Enter act only on those recorded hits. paste
 * resets and rebuilds the preview, its wrapped rows and the invalid flag. saveCopy reads that
 * state and sets imported, so one preview is saved at most once. Layout uses units that render and
 * input convert with scale.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.expedition.ExpeditionInventory;
import dev.zalvidor.client.expedition.ExpeditionPlan;
import dev.zalvidor.client.expedition.ExpeditionStore;
import dev.zalvidor.client.expedition.TripExchange;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Screen for sharing an expedition plan and importing a reviewed copy of a friend's plan. */
public final class TripExchangeScreen extends Screen implements GoonScreen {
    /**
     * A clickable rectangle recorded during render, in layout units (screen pixels divided by
     * scale); key also identifies the focus target.
     */
    private record Hit(String key, float x, float y, float w, float h, Runnable action) {}

    private final Screen parent;
    private final ExpeditionStore store;
    private final ExpeditionPlan outgoing;
    /**
     * Rebuilt every frame; its order is drawing order, which sets both click priority and Tab
     * order.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * preview and rows describe the last successful paste. invalid is true when any supply item is
     * absent from the item registry. imported is true once that preview has been saved.
     */
    private ExpeditionPlan preview;
    private List<String> rows = List.of();
    private String status = "Copy a trip code, then choose Paste preview. Nothing is saved until you confirm.";
    private String focus = "";
    private boolean invalid, imported;
    /**
     * w and h are the fixed panel size in layout units. x and y are its top-left corner after
     * centering, and scroll is the preview offset in the same units.
     */
    private float scale, x, y, w = 660, h = 410, scroll;

    public TripExchangeScreen(Screen parent, ExpeditionStore store, ExpeditionPlan outgoing) {
        super(Component.literal("Share expedition"));
        this.parent = parent;
        this.store = store;
        this.outgoing = outgoing;
    }

    @Override
    protected void init() {
        GlassUi.hideHud(minecraft);
        // Scale is the smaller of the menu scale and the factor that fits the panel plus a 30-unit
        // margin (690 by 440). It is kept above zero so later divisions by scale stay finite. For
        // a 1380 by 880 window the fit factor is 2, so scale is at most 2.
        scale = Math.max(.01F, Math.min(Ui.menuScale(width, height), Math.min(width / 690F, height / 440F)));
        // Centers the panel in layout space: at width 1380 and scale 2 the layout width is 690,
        // giving x = 15.
        x = (width / scale - w) / 2;
        y = (height / scale - h) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Clearing first means buttons from the previous frame, or buttons now disabled, can no
        // longer be clicked or focused.
        hits.clear();
        // The mouse position is converted to layout units so hover tests line up with the scaled
        // drawing.
        int lx = (int) (mouseX / scale), ly = (int) (mouseY / scale);
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        GlassUi.panel(graphics, x, y, w, h, 1);
        text(graphics, "Share expedition", x + 18, y + 18, 15, true, 0xFFF4F5F7);
        button(graphics, "done", "Back", x + w - 78, y + 15, 60, lx, ly, true, this::onClose);
        text(graphics, "Exchange packing lists with friends", x + 18, y + 43, 8, false, 0xFFD4D2DC);
        text(graphics, "Your list", x + 18, y + 76, 10, true, 0xFFF4F5F7);
        text(graphics, fit(outgoing.name(), 280, 9), x + 18, y + 98, 9, false, 0xFFF4F5F7);
        text(graphics, outgoing.supplies().size() + " supplies · " + outgoing.tasks().size()
                + " manual checks", x + 18, y + 117, 8, false, 0xFFD4D2DC);
        text(graphics, "Shares the name, item targets and task text.", x + 18, y + 144, 8, false, 0xFFD4D2DC);
        text(graphics, "Task text may contain details you typed.", x + 18, y + 160, 8, false, 0xFFD4D2DC);
        text(graphics, "Waypoint locations and completion ticks excluded.", x + 18, y + 176, 8, false, 0xFFD4D2DC);
        button(graphics, "copy", "Copy trip code", x + 18, y + 204, 270, lx, ly, true, this::copyPlan);
        button(graphics, "missing", "Copy missing supplies", x + 18, y + 237, 270, lx, ly,
                minecraft.player != null && minecraft.level != null, this::copyMissing);
        text(graphics, "Counts are checked when you click. Bags and", x + 18, y + 280, 8, false, 0xFFD4D2DC);
        text(graphics, "remembered chest stock do not count as carried.", x + 18, y + 296, 8, false, 0xFFD4D2DC);
        Shapes.rect(graphics, x + 307, y + 70, x + 307.5F, y + h - 68, 0xFF26272B);

        float cx = x + 326, cw = w - 344, top = y + 145, bottom = y + h - 110;
        text(graphics, "Friend's list", cx, y + 76, 10, true, 0xFFF4F5F7);
        button(graphics, "paste", "Paste preview", cx + cw - 112, y + 68, 112, lx, ly, true, this::paste);
        text(graphics, preview == null ? "No preview loaded" : fit(preview.name(), cw, 9), cx, y + 109,
                9, false, 0xFFF4F5F7);
        text(graphics, preview == null ? "Copy the complete GOON-TRIP1 code first."
                        : preview.supplies().size() + " supplies · " + preview.tasks().size()
                        + " checks · ticks reset", cx, y + 127, 7.5F, false, 0xFFD4D2DC);
        // The preview area is h - 255 = 155 units tall and each row takes 23 units, so ten rows
        // give max = 230 - 155 = 75. Clamping here also bounds the increases made by the wheel and
        // the arrow keys.
        float max = Math.max(0, rows.size() * 23 - (bottom - top));
        scroll = Math.clamp(scroll, 0, max);
        graphics.enableScissor((int) cx, (int) top, (int) (cx + cw), (int) bottom);
        for (int i = 0; i < rows.size(); i++) {
            float ry = top + i * 23 - scroll;
            // Only rows lying wholly inside the area are drawn, so a partly scrolled row is
            // skipped rather than cut.
            if (ry < top || ry + 20 > bottom) {
                continue;
            }
            text(graphics, fit(rows.get(i), cw - 6, 8), cx + 2, ry + 6, 8, false, 0xFFF4F5F7);
        }
        if (preview != null && rows.isEmpty()) {
            text(graphics, "Empty list; you can add rows in the planner.", cx + 2, top + 7, 8, false, 0xFFD4D2DC);
        }
        graphics.disableScissor();
        if (max > 0) {
            // The thumb shrinks as content grows but stays at least 14 units. With track 155 and
            // max 75 it is 24025 / 230, about 104, and ty moves it from top to bottom - thumb as
            // scroll goes from 0 to max.
            float track = bottom - top, thumb = Math.max(14, track * track / (track + max));
            float ty = top + (track - thumb) * scroll / max;
            Shapes.roundRect(graphics, cx + cw - 2, ty, cx + cw, ty + thumb, 1, 0xFF383A40);
        }
        // The same 32-plan cap also selects the caution text below, so the disabled button and its
        // explanation agree.
        button(graphics, "save", imported ? "Saved" : "Save new plan", cx, y + h - 96, cw, lx, ly,
                preview != null && !invalid && !imported && store.writable() && store.plans().size() < 32,
                this::saveCopy);
        // A store error outranks the plan cap, and both outrank the status left by the last
        // action.
        String caution = !store.writable() ? store.error()
                : store.plans().size() >= 32 ? "32 plans saved. Delete a saved plan before importing." : status;
        String remaining = caution;
        // Two lines at most: the first wraps at a space, the second is ellipsized.
        for (int line = 0; line < 2 && !remaining.isEmpty(); line++) {
            if (line == 1) {
                text(graphics, fit(remaining, w - 36, 7.5F), x + 18, y + h - 53 + line * 13, 7.5F, false,
                        0xFFD4D2DC);
                break;
            }
            // The first line is shortened one character at a time until it fits w - 36 = 624 units
            // at size 7.5. A cut of zero ends the loop, so no empty line is drawn.
            int cut = remaining.length();
            while (cut > 0 && GoonFont.width(remaining.substring(0, cut), 7.5F, GoonFont.Weight.REGULAR) > w - 36) {
                cut--;
            }
            if (cut < remaining.length()) {
                int space = remaining.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
            }
            if (cut == 0) {
                break;
            }
            text(graphics, remaining.substring(0, cut), x + 18, y + h - 53 + line * 13, 7.5F, false, 0xFFD4D2DC);
            // Leading spaces are dropped before the remainder goes to the second line.
            remaining = remaining.substring(cut).stripLeading();
        }
        graphics.pose().popMatrix();
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * An IllegalArgumentException's message is shown as is, and any other runtime failure gets a
     * generic line; copyMissing and paste follow the same rule.
     */
    private void copyPlan() {
        try {
            minecraft.keyboardHandler.setClipboard(TripExchange.encode(outgoing));
            status = "Trip code copied. Send it to a friend; task text is included.";
        } catch (RuntimeException e) {
            status = e instanceof IllegalArgumentException ? e.getMessage() : "Couldn't copy the trip code. Try again.";
        }
    }

    /**
     * Inventory is captured at click time, and its button is enabled only while a player and a
     * level exist.
     */
    private void copyMissing() {
        try {
            minecraft.keyboardHandler.setClipboard(
                    TripExchange.missing(outgoing, ExpeditionInventory.capture(minecraft)));
            status = "Missing carried supplies copied. Paste into your own message.";
        } catch (RuntimeException e) {
            status = e instanceof IllegalArgumentException ? e.getMessage() : "Couldn't copy supplies. Try again.";
        }
    }

    private void paste() {
        // State is reset before decoding, so a failed paste leaves no stale preview, rows, invalid
        // flag or imported flag.
        preview = null;
        rows = List.of();
        invalid = imported = false;
        scroll = 0;
        try {
            preview = TripExchange.decode(minecraft.keyboardHandler.getClipboard());
            List<String> next = new ArrayList<>();
            for (ExpeditionPlan.Supply supply : preview.supplies()) {
                var id = Identifier.tryParse(supply.item());
                // An item counts as known only if its id parses and exists in the item registry.
                // invalid accumulates with |=, so one unknown item disables saving for the whole
                // preview.
                boolean known = id != null && BuiltInRegistries.ITEM.getOptional(id).isPresent();
                invalid |= !known;
                next.addAll(wrap(supply.target() + " × " + supply.item() + (known ? "" : " — unavailable item")));
            }
            for (ExpeditionPlan.Task task : preview.tasks()) {
                next.addAll(wrap("Check: " + task.label()));
            }
            rows = List.copyOf(next);
            status = invalid
                    ? "Some item IDs are unavailable in this client. Import is disabled."
                    : "Review the rows, then Save new plan. Existing plans and destinations are untouched.";
        } catch (RuntimeException e) {
            // Clears preview again, because decode may have succeeded before a later step threw.
            preview = null;
            status = e instanceof IllegalArgumentException ? e.getMessage()
                    : "Couldn't read the clipboard. Copy a trip code and retry.";
        }
    }

    /**
     * Splits a row into pieces no wider than w - 356 = 304 units at size 8, inside the cw - 6 =
     * 310 units that render allows. A piece is backed off to a space when possible and never ends
     * between a surrogate pair. If even one character is too wide, one whole code point is taken
     * so the loop always advances. An empty string yields no pieces.
     */
    private List<String> wrap(String value) {
        List<String> result = new ArrayList<>();
        while (!value.isEmpty()) {
            int cut = value.length();
            while (cut > 0 && GoonFont.width(value.substring(0, cut), 8, GoonFont.Weight.REGULAR) > w - 356) {
                cut--;
            }
            if (cut < value.length()) {
                int space = value.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
            }
            if (cut > 0 && Character.isHighSurrogate(value.charAt(cut - 1))) {
                cut--;
            }
            if (cut == 0) {
                cut = value.offsetByCodePoints(0, 1);
            }
            result.add(value.substring(0, cut));
            value = value.substring(cut).stripLeading();
        }
        return result;
    }

    /**
     * Returns early unless a valid, unsaved preview exists and the store is writable. freshCopy
     * builds the plan to store from the preview and the existing plans. imported is set only after
     * save reports success; otherwise the store's error becomes the status.
     */
    private void saveCopy() {
        if (preview == null || invalid || imported || !store.writable()) {
            return;
        }
        try {
            ExpeditionPlan copy = TripExchange.freshCopy(preview, store.plans());
            if (store.save(copy)) {
                imported = true;
                status = "Saved new plan: " + copy.name() + ". Return to the planner to select it.";
            } else {
                status = store.error();
            }
        } catch (IllegalArgumentException e) {
            status = e.getMessage();
        }
    }

    /**
     * Every click is consumed, whether or not it hits a button. Hits are tested in drawing order
     * against the click in layout units, and the first match gains focus and runs. The list is
     * copied so an action cannot disturb the iteration.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent mouse, boolean doubleClick) {
        // 1 is the left button
        if (mouse.button() != 1) {
            return true;
        }
        for (Hit hit : List.copyOf(hits)) {
            if (Ui.inside(mouse.x() / scale, mouse.y() / scale, hit.x(), hit.y(), hit.x() + hit.w(), hit.y() + hit.h())) {
                focus = hit.key();
                hit.action().run();
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double x, double vertical) {
        // The region is exactly the preview column (cx to cx + cw, top to bottom). One wheel notch
        // moves one 23-unit row, and scrolling up lowers scroll. The value is floored at 0 here
        // and capped at max by the next render.
        if (Ui.inside(mouseX / scale, mouseY / scale, this.x + 326, y + 145, this.x + w - 18, y + h - 110)) {
            scroll = Math.max(0, scroll - (float) vertical * 23);
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // escape
        if (event.key() == 41) {
            onClose();
            return true;
        }
        // tab cycles focus, shift+tab backwards
        if (event.key() == 43 && !hits.isEmpty()) {
            // Finds the focused hit's index. With no match, current stays -1, so Tab goes to index
            // 0 and Shift+Tab to floorMod(-2, n), for example index 3 of 5.
            int current = -1;
            for (int i = 0; i < hits.size(); i++) {
                if (hits.get(i).key().equals(focus)) {
                    current = i;
                }
            }
            focus = hits.get(Math.floorMod(current + (event.hasShiftDown() ? -1 : 1), hits.size())).key();
            return true;
        }
        // enter or space activates the focused button
        if (event.key() == 40 || event.key() == 44) {
            // Only a focused button that was drawn enabled in the last frame can run, since
            // disabled buttons are never added to hits.
            hits.stream().filter(hit -> hit.key().equals(focus)).findFirst().ifPresent(hit -> hit.action().run());
            return true;
        }
        // down and up arrows scroll the preview
        if (event.key() == 81 || event.key() == 82) {
            // Arrows step one 23-unit row; the upper bound comes from the next render's clamp.
            scroll = Math.max(0, scroll + (event.key() == 81 ? 23 : -23));
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening this screen does not pause the game.
        return false;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void removed() {
        // Undoes the GlassUi.hideHud call made in init.
        GlassUi.restoreHud(minecraft);
    }

    private static void text(net.minecraft.client.gui.GuiGraphicsExtractor graphics, String value, float x, float y,
            float size, boolean bold, int color) {
        GoonFont.draw(graphics, value, x, y, size,
                bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR, color, false);
    }

    private static String fit(String value, float width, float size) {
        return Ui.ellipsize(value, width, size, GoonFont.Weight.REGULAR);
    }

    private void button(GuiGraphicsExtractor graphics, String key, String label, float bx, float by,
            float bw, int mouseX, int mouseY, boolean enabled, Runnable action) {
        // Hover highlights only enabled buttons, and the border takes Ui.accent() while this key
        // has focus.
        boolean hover = enabled && Ui.inside(mouseX, mouseY, bx, by, bx + bw, by + 25);
        Shapes.panel(graphics, bx, by, bx + bw, by + 25, 5,
                hover ? 0xFF252A2B : 0xFF1E1F23, focus.equals(key) ? Ui.accent() : 0xFF26272B);
        // The label is ellipsized to the button width minus 12 units of padding, then centered
        // horizontally.
        String shown = fit(label, bw - 12, 8);
        text(graphics, shown, bx + (bw - GoonFont.width(shown, 8, GoonFont.Weight.REGULAR)) / 2,
                by + 9, 8, false, enabled ? 0xFFF4F5F7 : 0xFF5D6169);
        // Disabled buttons are drawn but never recorded, so clicks, Tab and Enter all skip them.
        if (enabled) {
            hits.add(new Hit(key, bx, by, bw, 25, action));
        }
    }
}
