/*
 * Groups two input HUDs, a keystroke panel and a click-rate line, and remembers the latest
 * constructed instance of each in static fields. trackingClicks reports whether either one is
 * enabled, and both read left and right click counts from ClickHistory. Keystrokes lays out fixed
 * cells on a grid 74 units wide, labelled with the current key bindings, and each cell's colour
 * eases between idle and the accent colour while its key is held.
 */
package dev.zalvidor.client.modules.hud;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.tracker.ClickHistory;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class InputHuds {
    private static Keystrokes keys;
    private static Cps cps;

    private InputHuds() {}

    public static boolean trackingClicks() {
        // Because && binds tighter than ||, this is true when either module exists and is enabled.
        return keys != null && keys.isEnabled() || cps != null && cps.isEnabled();
    }

    public static final class Keystrokes extends HudModule {
        private final BooleanSetting mouse = add(new BooleanSetting("mouse", "Mouse buttons and CPS", true));
        private final BooleanSetting jump = add(new BooleanSetting("jump", "Jump key", true));
        private final BooleanSetting sneak = add(new BooleanSetting("sneak", "Sneak and sprint", false));

        public Keystrokes() {
            super("keystrokes", "Keystrokes", "Animated movement keys, jump and mouse clicks using your actual bindings",
                    Category.HUD, false, HudPosition.topRight(2, 80));
            keys = this;
        }

        @Override
        protected void measurePreview(Minecraft mc) { measure(mc, true); }

        @Override
        protected void renderPreview(GuiGraphicsExtractor g, Minecraft mc) { render(g, mc, true); }

        @Override
        protected void measure(Minecraft mc, boolean editing) {
            // With all three options on: 48 + 16 + 22 + 18 = 104 tall; each optional row adds its
            // cell height plus a 2-unit gap.
            setSize(74, 48 + (jump.isOn() ? 16 : 0) + (mouse.isOn() ? 22 : 0) + (sneak.isOn() ? 18 : 0));
        }

        @Override
        protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
            measure(mc, editing);
            // Three 24-wide cells at x = 0, 25 and 50 fill the 74-unit width with 1-unit gaps; the
            // up key sits alone in the first row above the back key.
            key(g, mc, mc.options.keyUp, 25, 0, 24, 22, "up");
            key(g, mc, mc.options.keyLeft, 0, 25, 24, 22, "left");
            key(g, mc, mc.options.keyDown, 25, 25, 24, 22, "back");
            key(g, mc, mc.options.keyRight, 50, 25, 24, 22, "right");
            // y tracks the next free row, so the jump, mouse and sneak rows stack without holes
            // when some of them are off.
            int y = 48;
            if (jump.isOn()) { key(g, mc, mc.options.keyJump, 0, y, 74, 14, "jump"); y += 16; }
            if (mouse.isOn()) {
                cell(g, mc, "L " + ClickHistory.count(false), mc.mouseHandler.isLeftPressed(), 0, y, 36, 20, "mouse-left");
                cell(g, mc, "R " + ClickHistory.count(true), mc.mouseHandler.isRightPressed(), 38, y, 36, 20, "mouse-right");
                y += 22;
            }
            if (sneak.isOn()) {
                key(g, mc, mc.options.keyShift, 0, y, 36, 16, "sneak");
                key(g, mc, mc.options.keySprint, 38, y, 36, 16, "sprint");
            }
        }

        private void key(GuiGraphicsExtractor g, Minecraft mc, KeyMapping mapping, int x, int y, int w, int h, String id) {
            // Labels come from the live binding, so a rebound key shows its new name, and the cell
            // lights up from that binding's own pressed state.
            cell(g, mc, mapping.getTranslatedKeyMessage().getString(), mapping.isDown(), x, y, w, h, id);
        }

        private void cell(GuiGraphicsExtractor g, Minecraft mc, String label, boolean pressed,
                          int x, int y, int w, int h, String id) {
            // The id keys the animation state, so each cell fades on its own and the ids must stay
            // unique within the panel.
            float on = Ui.animate("keys:" + id, pressed ? 1F : 0F, 0.8F);
            Ui.roundRect(g, x, y, x + w, y + h, 3.0F, Ui.lerp(on, 0xB4111214, Ui.accent()));
            // Keeps 3 units of padding on each side; longer labels are shortened to fit.
            label = Ui.ellipsize(mc.font, label, w - 6, false);
            // The label is centred in the cell using a text height of 9 units, and its colour
            // fades from light to dark as the cell fills with the accent colour.
            Ui.text(g, mc.font, label, x + (w - Ui.width(mc.font, label)) / 2, y + (h - 9) / 2,
                    Ui.lerp(on, 0xFFF4F5F7, 0xFF08130E), true);
        }
    }

    public static final class Cps extends TextHudModule {
        private final BooleanSetting right = add(new BooleanSetting("right", "Show right clicks", true));

        public Cps() {
            super("cps", "Click Rate", "Left and right mouse presses in the last second; menu clicks are excluded",
                    Category.HUD, false, HudPosition.topRight(2, 55));
            cps = this;
        }

        @Override
        protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
            // count(false) is the left-click count and count(true) the right-click count; with
            // right clicks off only the left number is shown.
            lines.add(new Line("CPS", right.isOn()
                    ? ClickHistory.count(false) + " L / " + ClickHistory.count(true) + " R"
                    : Integer.toString(ClickHistory.count(false))));
        }
    }
}
