/*
 * Shared drawing helpers for the game menus: a dark gradient over the screen's left side, animated
 * menu buttons and a timing helper that staggers their entrance. A button's slide-in follows the
 * appear value the caller passes, typically from stagger. Its hover glow is animated per label
 * through Ui.animate, so two buttons with the same label share one hover state.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.gui.render.BackdropBlur;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.gui.render.Shapes;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class Menus {
    static enum Style {
        NORMAL, PRIMARY, DANGER
    }

    static final float BUTTON_HEIGHT = 24f;
    static final float LABEL = 8f;
    private static final int CONTROL = 0x7A13151A;
    private static final int CONTROL_HOVER = 0xA0302731;
    private static final int EDGE = 0x34474E5A;

    private Menus() {
    }

    /**
     * Draws 48 vertical strips across reach times the screen width, with opacity falling off
     * quadratically. For example, width 400 and reach 0.5 give strips about 4.2 px wide, and strip
     * 24 gets a quarter of alpha.
     */
    static void sideShade(GuiGraphicsExtractor g, int width, int height, float reach, float alpha) {
        int strips = 48;
        float stripWidth = width * reach / strips;
        for (int i = 0; i < strips; i++) {
            float t = i / (float) strips;
            float a = alpha * (1f - t) * (1f - t);
            Shapes.rect(g, i * stripWidth, 0, (i + 1) * stripWidth, height, Ui.withAlpha(0xFF08090B, a));
        }
    }

    static boolean button(GuiGraphicsExtractor g, String label, float x1, float y1, float w, int mouseX, int mouseY,
            float appear, Style style) {
        // Below full appear the button is drawn up to 14 px left of its place, and it slides in as
        // appear approaches 1.
        float x = x1 - (1f - appear) * 14f;
        float x2 = x + w;
        float y2 = y1 + BUTTON_HEIGHT;
        // Hover is tested against the final position, not the sliding one, and only once the
        // button has nearly arrived.
        boolean hover = appear > .9f && Ui.inside(mouseX, mouseY, x1, y1, x1 + w, y2);
        // h eases toward 1 while hovered and toward 0 otherwise, and it blends every colour chosen
        // below.
        float h = Ui.animate("menu:" + label, hover ? 1f : 0f, .55f);
        int fill;
        int border;
        int text;
        switch (style) {
            case PRIMARY -> {
                fill = Ui.withAlpha(Ui.lerp(h * .14f, Ui.accent(), 0xFFFFFFFF), .88f);
                border = Ui.withAlpha(0xFFFFFFFF, .18f + .12f * h);
                text = 0xFFFFFFFF;
            }
            case DANGER -> {
                fill = Ui.lerp(h, CONTROL, 0xA02A1A1D);
                border = Ui.lerp(h, EDGE, Ui.withAlpha(0xFFF0616D, .60f));
                text = Ui.lerp(h, 0xFFF4F4F4, 0xFFF0616D);
            }
            default -> {
                fill = Ui.lerp(h, GlassUi.themedSurface(CONTROL), GlassUi.themedSurface(CONTROL_HOVER));
                border = Ui.lerp(h, EDGE, 0x55FFFFFF);
                text = 0xFFF4F4F4;
            }
        }
        if (h > .01f) Shapes.shadow(g, x, y1, x2, y2, 6, 8, 2, .30f * h * appear);
        BackdropBlur.draw(g, x, y1, w, BUTTON_HEIGHT, 4, appear);
        Shapes.panel(g, x, y1, x2, y2, 4, Ui.withAlpha(fill, appear), Ui.withAlpha(border, appear));
        if (style == Style.NORMAL && h > .01f) Shapes.roundRect(g, x + 1.5f, y1 + 7, x + 3.6f, y2 - 7, 1,
                Ui.withAlpha(Ui.accent(), h * appear));
        // The icon is chosen from the label text, and any label not listed gets the check icon.
        Icons.draw(g, buttonIcon(label), x + 9, y1 + 7, 10, Ui.withAlpha(text, appear));
        GoonFont.draw(g, label, x + 25 + h * 1.5f, y1 + 8, LABEL, GoonFont.Weight.MEDIUM,
                Ui.withAlpha(text, appear), false);
        return hover;
    }

    private static Icons.Icon buttonIcon(String label) {
        return switch (label) {
            case "Singleplayer", "World Options" -> Icons.Icon.CUBE;
            case "Multiplayer" -> Icons.Icon.GLOBE;
            case "Options", "Goon Client" -> Icons.Icon.SLIDERS;
            case "Wardrobe" -> Icons.Icon.BACKPACK;
            case "Screenshots" -> Icons.Icon.MONITOR;
            case "Adventure Log", "Mods" -> Icons.Icon.FOLDER;
            case "Statistics", "Advancements" -> Icons.Icon.GAUGE;
            case "Quit Game", "Save and Quit to Title", "Disconnect" -> Icons.Icon.CLOSE;
            default -> Icons.Icon.CHECK;
        };
    }

    /**
     * Each index starts 40 ms after the previous one. For example, with delay 100, index 2 and
     * duration 300, the value 400 ms after opening is (400 - 100 - 80) / 300 ≈ 0.73 before easing.
     */
    static float stagger(long openedAt, int index, long delay, long duration) {
        return Ui.easeOutCubic((System.currentTimeMillis() - openedAt - delay - index * 40L) / (float) duration);
    }
}
