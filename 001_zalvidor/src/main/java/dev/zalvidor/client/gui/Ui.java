package dev.zalvidor.client.gui;

import dev.zalvidor.Goon;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Logo;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.modules.utility.Interface;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ARGB;

/** The client's design system - glassy dark surfaces that pick up a tint of the chosen accent. */
public final class Ui {
    public static final int BG             = 0xFF0F1012;
    public static final int FIELD          = 0xFF141517;
    public static final int PANEL          = 0xFF18191C;
    public static final int RAISED         = 0xFF1E1F23;
    public static final int RAISED_HOVER   = 0xFF25262B;
    public static final int CONTROL        = 0xFF2C2E33;
    public static final int BORDER         = 0xFF26272B;
    public static final int BORDER_STRONG  = 0xFF383A40;
    public static final int TEXT           = 0xFFF4F5F7;
    public static final int MUTED          = 0xFF8B9099;
    public static final int FAINT          = 0xFF5D6169;
    public static final int ON_ACCENT      = 0xFF08130E;
    public static final int GOOD           = 0xFF4ADE80;
    public static final int WARN           = 0xFFF5B83D;
    public static final int BAD            = 0xFFF0616D;
    public static final int HUD_BACKGROUND = 0xB4111214;
    public static final float TEXT_SIZE = 8.5F;

    private static final FontDescription UI_FONT = new FontDescription.Resource(Goon.id("ui"));
    private static final FontDescription UI_BOLD = new FontDescription.Resource(Goon.id("ui_bold"));

    /**
     * Access-ordered map used as an LRU cache. Past 4096 keys the least recently read animation is
     * dropped, and that key then restarts settled at its target with no transition.
     */
    private static final Map<String, float[]> ANIMATIONS = new LinkedHashMap<>(256, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, float[]> eldest) {
            return size() > 4096;
        }
    };
    private static final long START = System.nanoTime();

    private Ui() {}

    /** The live accent - every highlight in the client reads this, so it changes instantly. */
    public static int accent() {
        return Interface.accent();
    }

    /** {@code color} at the configured panel opacity. */
    public static int glass(int color) {
        return withAlpha(color, Interface.panelOpacity());
    }

    /** Wraps a string so it renders in the client font, optionally in the bold face. */
    public static MutableComponent styled(String text, boolean bold) {
        return Component.literal(text).withStyle((UnaryOperator<Style>) style ->
                style.withFont(bold ? UI_BOLD : UI_FONT));
    }

    public static void text(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color) {
        GoonFont.draw(g, text, x, y, TEXT_SIZE, GoonFont.Weight.REGULAR, color, false);
    }

    public static void text(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color, boolean shadow) {
        GoonFont.draw(g, text, x, y, TEXT_SIZE, GoonFont.Weight.REGULAR, color, shadow);
    }

    public static void bold(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color) {
        GoonFont.draw(g, text, x, y, TEXT_SIZE, GoonFont.Weight.BOLD, color, false);
    }

    public static void bold(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color, boolean shadow) {
        GoonFont.draw(g, text, x, y, TEXT_SIZE, GoonFont.Weight.BOLD, color, shadow);
    }

    public static void scaledBold(GuiGraphicsExtractor g, Font font, String text, float x, float y, float scale,
                                  int color) {
        GoonFont.draw(g, text, x, y, TEXT_SIZE * scale, GoonFont.Weight.BOLD, color, false);
    }

    public static int width(Font font, String text) {
        return (int) Math.ceil(GoonFont.width(text, TEXT_SIZE, GoonFont.Weight.REGULAR));
    }

    public static int boldWidth(Font font, String text) {
        return (int) Math.ceil(GoonFont.width(text, TEXT_SIZE, GoonFont.Weight.BOLD));
    }

    public static String ellipsize(Font font, String text, int maxWidth, boolean bold) {
        return ellipsize(text, maxWidth, TEXT_SIZE, bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR);
    }

    /** {@code text} as is if it fits, otherwise cut down until it fits with a trailing "...". */
    public static String ellipsize(String text, float maxWidth, float size, GoonFont.Weight weight) {
        if (GoonFont.width(text, size, weight) <= maxWidth) {
            return text;
        }
        String cut = text;
        // Drops one character per pass and remeasures with the ellipsis attached. If nothing fits,
        // the result is just "...".
        while (!cut.isEmpty() && GoonFont.width(cut + "...", size, weight) > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        // Trailing spaces are dropped so the ellipsis doesn't sit after a gap.
        return cut.stripTrailing() + "...";
    }

    /** Tuning sliders, standing in for the settings glyph - vector lines and knobs, no font needed. */
    public static void tuneIcon(GuiGraphicsExtractor g, float x, float y, int color) {
        for (int i = 0; i < 3; i++) {
            // Rows sit at y + 1.5, 4.5 and 7.5. Each track is 9 wide and 0.7 tall, drawn at 55% of
            // the knob's alpha.
            float ly = y + 1.5F + i * 3.0F;
            Shapes.roundRect(g, x, ly - 0.35F, x + 9, ly + 0.35F, 0.35F, withAlpha(color, 0.55F));
            float knob = x + (i == 1 ? 5.5F : i == 0 ? 2.5F : 6.5F);
            Shapes.circle(g, knob, ly, 1.35F, color);
        }
    }

    /** A single left chevron drawn in the bold client font. */
    public static void chevronLeft(GuiGraphicsExtractor g, int x, int y, int color) {
        GoonFont.draw(g, "‹", x - 0.5F, y - 2.5F, 12F, GoonFont.Weight.BOLD, color, false);
    }

    /** The wordmark. */
    public static void logoMark(GuiGraphicsExtractor g, Font font, float x, float y, float size, float alpha) {
        Logo.draw(g, x, y, size, accent(), alpha);
    }

    public static void beginFrame() {}

    /**
     * Smoothly follows {@code target}, returns the live value, retargets mid-flight.
     */
    public static float animate(String key, float target, float speed) {
        // Seconds since class load. Measuring from START keeps the float precise; raw nanoTime
        // would not fit a float's precision.
        float now = (System.nanoTime() - START) / 1_000_000_000F;
        // State layout: {current value, value when last retargeted, target, retarget time in
        // seconds}.
        float[] state = ANIMATIONS.get(key);
        if (state == null) {
            // A key seen for the first time starts settled at its target rather than animating in.
            ANIMATIONS.put(key, new float[]{target, target, target, now});
            return target;
        }
        // A retarget starts the new curve from the current live value, so a change mid-flight
        // never jumps.
        if (target != state[2]) {
            state[1] = state[0];
            state[2] = target;
            state[3] = now;
        }
        // Higher speed gives a shorter duration, clamped to 0.08..0.26 s. Speed 0.5 gives 0.17 s,
        // speed 1 gives 0.085 s, and any speed at or below about 0.33 gives 0.26 s.
        float duration = Math.max(0.08F, Math.min(0.26F, 0.085F / Math.max(0.05F, speed)));
        float t = (now - state[3]) / duration;
        state[0] = t >= 1F ? target : state[1] + (target - state[1]) * easeOutCubic(t);
        return state[0];
    }

    /** Drops an animation so its next read starts right at {@code value}. */
    public static void snap(String key, float value) {
        // Overwrites any in-flight state, so animate() with the same target returns value at once.
        ANIMATIONS.put(key, new float[]{value, value, value, (System.nanoTime() - START) / 1_000_000_000F});
    }

    /** Mild size adaptation for tiny interfaces without ever inflating controls on large displays. */
    public static float menuScale(int width, int height) {
        // 1280x720 stays at 1. 480x270 gives min(0.75, 0.71) = 0.71. 320x200 would be 0.5 and is
        // held at 0.6.
        return Math.max(0.6F, Math.min(1F, Math.min(width / 640F, height / 380F)));
    }

    public static float easeOutCubic(float t) {
        float inv = 1F - Math.max(0F, Math.min(1F, t));
        return 1F - inv * inv * inv;
    }

    /** {@code color} with its alpha scaled by {@code alpha} (0..1). */
    public static int withAlpha(int color, float alpha) {
        // Scales the color's existing alpha rather than replacing it. HUD_BACKGROUND (alpha 0xB4 =
        // 180) at 0.5 becomes 90, and a fully transparent color stays transparent.
        int a = Math.round(ARGB.alpha(color) * Math.max(0F, Math.min(1F, alpha)));
        return (a << 24) | (color & 0xFFFFFF);
    }

    /** Per-channel blend from {@code from} to {@code to}, with {@code t} clamped to 0..1. */
    public static int lerp(float t, int from, int to) {
        return ARGB.linearLerp(Math.max(0F, Math.min(1F, t)), from, to);
    }

    /** health fraction in [0,1]: red -> yellow -> green. */
    public static int healthColor(float fraction) {
        // 0 gives BAD, 0.5 gives WARN and 1 gives GOOD; 0.25 lands halfway between BAD and WARN.
        // Values outside 0..1 clamp at the ends through lerp.
        return fraction < 0.5F ? lerp(fraction * 2F, BAD, WARN) : lerp((fraction - 0.5F) * 2F, WARN, GOOD);
    }

    public static void roundRect(GuiGraphicsExtractor g, float x1, float y1, float x2, float y2, float radius, int color) {
        Shapes.roundRect(g, x1, y1, x2, y2, radius, color);
    }

    /** A soft drop shadow behind a rounded rect - the depth that makes panels feel like glass. */
    public static void shadow(GuiGraphicsExtractor g, float x1, float y1, float x2, float y2,
                              float radius, float size, float alpha) {
        Shapes.shadow(g, x1, y1, x2, y2, radius, size, size * 0.30F, alpha * 0.55F);
    }

    /** A rounded fill with a thin rounded outline. */
    public static void roundOutline(GuiGraphicsExtractor g, float x1, float y1, float x2, float y2,
                                    float radius, int border, int fill) {
        Shapes.panel(g, x1, y1, x2, y2, radius, fill, border);
    }

    /**
     * An animated toggle - a fully rounded track sliding toward {@code accent()} as {@code on}
     * goes 0 (off) -> 1 (on), with a knob that travels along it and tints itself off-white ->
     * dark (for legible contrast against a near-white accent).
     */
    public static void toggleSwitch(GuiGraphicsExtractor g, float x, float y, float on, float alpha) {
        // The track is 20x10 with radius 5, a full pill. Its color slides from CONTROL to the
        // accent as on goes 0 to 1.
        Shapes.roundRect(g, x, y, x + 20, y + 10, 5F, withAlpha(lerp(on, CONTROL, accent()), alpha));
        // The knob centre travels from x+5 (off) to x+15 (on), so it sits in the pill's rounded
        // ends.
        float knob = x + 5 + on * 10;
        // Accents with luminance above 0.75 get a dark knob; all others get white.
        int knobOn = luminance(accent()) > 0.75F ? 0xFF1A1B1E : 0xFFFFFFFF;
        Shapes.circle(g, knob, y + 5, 3.8F, withAlpha(lerp(on, 0xFFB4B8C0, knobOn), alpha));
    }

    /** Perceived brightness of {@code color}, 0 (black) to 1 (white). */
    public static float luminance(int color) {
        // Rec. 709 weights, so green dominates: pure green scores about 0.72 and pure blue about
        // 0.07.
        return (0.2126F * ARGB.red(color) + 0.7152F * ARGB.green(color) + 0.0722F * ARGB.blue(color)) / 255F;
    }

    public static boolean inside(double mx, double my, float x1, float y1, float x2, float y2) {
        // Half-open test: the right and bottom edges are outside, so two rects sharing an edge
        // never both claim a point.
        return mx >= x1 && mx < x2 && my >= y1 && my < y2;
    }
}
