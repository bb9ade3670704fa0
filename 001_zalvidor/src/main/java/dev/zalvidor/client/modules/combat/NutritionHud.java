/*
 * Draws a fixed 120-pixel-wide panel with the player's food level and saturation, each optionally
 * followed by a progress bar. Height is 46 with bars and 32 without; render calls measure first so
 * the size always follows the current setting. The preview hooks route to the same methods with
 * editing true, and without a player sample values of 18 food and 8.5 saturation are shown.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Combat-relevant food data with a fixed, predictable layout. */
public final class NutritionHud extends HudModule {
    private final BooleanSetting bars = add(new BooleanSetting("bars", "Food and saturation bars", true));

    public NutritionHud() {
        super("nutrition", "Food & Saturation", "Food and estimated saturation from your local player data",
                Category.COMBAT, false, HudPosition.rightOfHotbar(10, 55));
    }

    @Override
    protected void measurePreview(Minecraft mc) { measure(mc, true); }

    @Override
    protected void renderPreview(GuiGraphicsExtractor g, Minecraft mc) { render(g, mc, true); }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        setSize(120, bars.isOn() ? 46 : 32);
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        measure(mc, editing);
        int food = mc.player == null ? 18 : mc.player.getFoodData().getFoodLevel();
        float sat = mc.player == null ? 8.5f : mc.player.getFoodData().getSaturationLevel();
        Ui.roundRect(g, 0, 0, 120, bars.isOn() ? 46 : 32, 4, 0xB4111214);
        // Food of 6 or less turns red; the bar fraction is food out of 20.
        row(g, mc, "Food", food + " / 20", 4, food / 20f, food <= 6 ? 0xFFF0616D : 0xFFF4F5F7);
        // Saturation is also scaled against 20; with bars the second row moves to y 24 to clear
        // the first row's bar at y 16–19.
        row(g, mc, "Saturation ~", String.format(Locale.ROOT, "%.1f", sat), bars.isOn() ? 24 : 18, sat / 20f, Ui.accent());
    }

    private void row(GuiGraphicsExtractor g, Minecraft mc, String label, String value, int y, float fraction, int color) {
        Ui.text(g, mc.font, label, 5, y, 0xFF8B9099, true);
        // Value text is right-aligned to x 115.
        Ui.text(g, mc.font, value, 115 - Ui.width(mc.font, value), y, color, true);
        if (bars.isOn()) {
            Ui.roundRect(g, 5, y + 12, 115, y + 15, 1.5f, 0xFF2C2E33);
            // Fraction is clamped to 0..1, so the bar spans 0 to 110 pixels; food 9 gives 0.45 and
            // 49.5 pixels.
            float w = 110f * Math.max(0f, Math.min(1f, fraction));
            // A zero-width bar is skipped, and the corner radius is capped at half the width so
            // very short bars keep a valid shape.
            if (w > 0) Ui.roundRect(g, 5, y + 12, 5 + w, y + 15, Math.min(1.5f, w / 2f), color);
        }
    }
}
