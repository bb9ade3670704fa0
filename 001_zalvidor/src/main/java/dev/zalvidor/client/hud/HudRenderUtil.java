/*
 * Shared drawing helpers for HUD modules: font-metric-aware text placement and measuring,
 * window-based scale factors, ARGB colour arithmetic, two colour palettes and glass card chrome.
 * The chrome methods (compactShell, panelChrome) draw from a local origin of 0,0, so callers
 * translate the pose first. The palettes are rebuilt on each call from fixed base colours and the
 * current accent. panel, compactShell and panelChrome layer the same pieces in the same order:
 * glow shadow, optional backdrop blur, gradient fill, then a translucent top glint. panelHeader
 * and headerWidth read the same header constants as panelChrome.
 */
package dev.zalvidor.client.hud;

import com.mojang.blaze3d.platform.Window;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.BackdropBlur;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Px;
import dev.zalvidor.client.gui.render.Shapes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Shared HUD chrome: compact glass modules and panel cards. */
public final class HudRenderUtil {
    // Reference: 1920x1080 screen, 18px HUD font.
    private static final float BASE_WIDTH = 1920f;
    private static final float BASE_HEIGHT = 1080f;
    private static final float REFERENCE_SIZE = 18f;
    /**
     * The ratio of HUD_FONT_SIZE to REFERENCE_SIZE (20/18) is one factor of compactUnit.
     */
    private static final float HUD_FONT_SIZE = 20f;

    /**
     * Multiplied together with the font ratio, these give compactUnit about 1.79 times
     * resolutionScale.
     */
    public static final float SCALE_MULT = 0.68f;
    public static final float COMPACT_SCALE = 2.37f;
    /**
     * Fixed height and corner radius of the compact shell drawn by compactShell.
     */
    public static final float BOX_HEIGHT = 20f;
    public static final float BOX_RADIUS = 5f;
    public static final float ICON_X = 5f;
    public static final float DIVIDER_X = 21f;
    public static final float DIVIDER_Y = 4f;
    public static final float DIVIDER_WIDTH = 0.6f;
    public static final float TEXT_LEFT_X = 26f;
    public static final float VALUE_UNIT_GAP = 2f;
    public static final float EXTRA_GAP = 5f;
    public static final float RIGHT_PAD = 5f;
    public static final float COMPACT_TEXT = 18f;
    public static final int COMPACT_BG_ALPHA = 0x85;
    public static final int COMPACT_SHADOW_ALPHA = 0x30;
    /**
     * The header fill ends at 15.5 and the body fill starts at BODY_Y_OFFSET 18.5, leaving a
     * 3-unit gap between them in panelChrome.
     */
    public static final float HEADER_HEIGHT = 15.5f;
    public static final float BODY_Y_OFFSET = 18.5f;
    public static final float CONTENT_START_Y = 25.0f;
    public static final float BODY_INSET_Y = 6.5f;
    // Height of one panel row.
    public static final float ROW_STEP = 11f;
    public static final float PANEL_RADIUS = 4f;
    public static final float ROW_TEXT_START_X = 18f;
    public static final float ROW_TEXT_RIGHT_GAP = 4f;
    public static final float HEADER_DIVIDER_H = 6f;
    public static final float LEFT_INSET = 4f;
    public static final float ICON_SLOT = 8f;
    public static final float ICON_DIVIDER_GAP = 3f;
    public static final float DIVIDER_TITLE_GAP = 2.75f;
    public static final float DIVIDER_W = 0.5f;
    public static final float DIVIDER_CENTER_X = 15f;
    public static final float TITLE_X = 18f;
    public static final float ICON_CENTER_X = 8f;
    public static final float HEADER_ICON_X = 4.5f;
    public static final float HEADER_DIVIDER_X = 18f;
    public static final float HEADER_TITLE_X = 22f;
    public static final int PANEL_SHADOW_ALPHA = 0x26;

    /**
     * Base colours that are only mixed and re-alpha'd into the palettes below; their own alpha
     * bytes are replaced by setAlpha.
     */
    private static final int WINDOW_BG = 0xF00C0D10, WINDOW_HEADER = 0xF0121317, SURFACE = 0xFF14161B;
    public static final int TEXT_PRIMARY = 0xFFF4F4F4, TEXT_MUTED = 0x88C7CBD3;
    public static final int GLASS_BG = 0x660C0C0C, BAR_BACKGROUND = 0xC8101216;

    private HudRenderUtil() {}

    /** HUD fonts with their line height and ascender, both in em. */
    public enum Font {
        /**
         * lineHeight turns a requested size into an em size (size / lineHeight), and ascender sets
         * where the baseline goes relative to the top.
         */
        ONEST(GoonFont.Weight.ONEST, 1.275f, 0.97f),
        ONEST_MEDIUM(GoonFont.Weight.ONEST_MEDIUM, 1.275f, 0.97f),
        INTER_BOLD(GoonFont.Weight.BOLD, 1.2102273f, 0.96875f),
        ICONS_NUR(GoonFont.Weight.ICONS_NUR, 279f / 256f, 1f),
        ICONS(GoonFont.Weight.ICONS, 2368f / 2560f, 0.749f);

        final GoonFont.Weight weight;
        public final float lineHeight, ascender;

        Font(GoonFont.Weight weight, float lineHeight, float ascender) {
            this.weight = weight; this.lineHeight = lineHeight; this.ascender = ascender;
        }
    }

    /** Draw text so its top sits at (x, top); the baseline is placed from the font's ascender. */
    public static void text(GuiGraphicsExtractor g, String text, float x, float top, float size, Font font, int color) {
        // The requested size is the full line box, not the em: size 18 with ONEST gives em 18 /
        // 1.275 ≈ 14.12.
        float em = size / font.lineHeight;
        // The baseline sits (ascender − 0.82) em below top; for ONEST that is 0.15 × 14.12 ≈ 2.1,
        // while ICONS (0.749) gives a negative offset and draws slightly above top.
        GoonFont.draw(g, text, x, top + (font.ascender - 0.82f) * em, em, font.weight, color, false);
    }

    public static void textGradient(GuiGraphicsExtractor g, String text, float x, float top, float size, Font font, int from, int to) {
        float em = size / font.lineHeight;
        GoonFont.drawGradient(g, text, x, top + (font.ascender - 0.82f) * em, em, font.weight, from, to);
    }

    public static float width(String text, float size, Font font) {
        // Measured at the same em as text uses, so widths agree with what is drawn.
        return GoonFont.width(text, size / font.lineHeight, font.weight);
    }

    /** Same min(width, height) rule as the vanilla GUI against 1920x1080, divided by the GUI scale. */
    public static float resolutionScale() {
        Window w = Minecraft.getInstance().getWindow();
        // Takes the smaller of the two ratios so the HUD fits both axes; 1920x1200 gives min(1.0,
        // 1.11) = 1.0.
        float scale = Math.min(w.getWidth() / BASE_WIDTH, w.getHeight() / BASE_HEIGHT);
        // A zero-sized window (for example while minimised) would give 0, so 1 is used instead.
        if (scale <= 0) scale = 1f;
        // Dividing by the GUI scale converts to GUI units: 1920x1080 at GUI scale 2 gives 0.5.
        return scale / Px.guiScale();
    }

    public static float compactUnit() {
        return resolutionScale() * (HUD_FONT_SIZE / REFERENCE_SIZE) * SCALE_MULT * COMPACT_SCALE;
    }

    public static float panelUnit(float s) {
        // Panel scale grows linearly with s: resolutionScale × 2.2 × s.
        return resolutionScale() * 1.1f * s * 2f;
    }

    /** Panel body text size for panelUnit(s): the text keeps its screen size while the panel grows with s. */
    public static float panelFontSize(float s) {
        // panelFontSize(s) × panelUnit(s) = 19.6 × resolutionScale for every s; for s = 1 the font
        // size is 19.6 / 2.2 ≈ 8.91.
        return 19.6f / (1.1f * s * 2f);
    }

    /**
     * Clamps the alpha to 0..255 and replaces only the top byte, keeping the RGB bits.
     */
    public static int setAlpha(int c, int a) { return Math.max(0, Math.min(255, a)) << 24 | c & 0xFFFFFF; }

    public static int scaleAlpha(int c, float f) {
        // Multiplies the alpha byte by f clamped to 0..1 and truncates; alpha 0x3A (58) at 0.5
        // becomes 29.
        return (int) ((c >>> 24) * Math.max(0f, Math.min(1f, f))) << 24 | (c & 0xFFFFFF);
    }

    /**
     * Linear blend of all four channels with p clamped to 0..1: p = 0 returns a, p = 1 returns b,
     * and each channel is truncated, so 0.5 between 0 and 255 gives 127.
     */
    public static int mixColor(int a, int b, float p) {
        p = Math.max(0f, Math.min(1f, p));
        int aa = (int) ((a >>> 24) * (1f - p) + (b >>> 24) * p);
        int ar = (int) ((a >>> 16 & 255) * (1f - p) + (b >>> 16 & 255) * p);
        int ag = (int) ((a >>> 8 & 255) * (1f - p) + (b >>> 8 & 255) * p);
        int ab = (int) ((a & 255) * (1f - p) + (b & 255) * p);
        return aa << 24 | ar << 16 | ag << 8 | ab;
    }

    /**
     * Forces the accent fully opaque, whatever alpha Ui.accent carries.
     */
    public static int accent() { return Ui.accent() | 0xFF000000; }

    public record CompactPalette(int bgPrimary, int bgSecondary, int icon, int value, int meta, int divider) {
        /**
         * Both backgrounds use alpha 0x85; the secondary is SURFACE blended 35% toward
         * WINDOW_HEADER, and the divider is muted text at alpha 0x52.
         */
        public static CompactPalette current() {
            return new CompactPalette(
                setAlpha(WINDOW_BG, COMPACT_BG_ALPHA),
                setAlpha(mixColor(SURFACE, WINDOW_HEADER, 0.35f), COMPACT_BG_ALPHA),
                TEXT_PRIMARY, TEXT_PRIMARY, TEXT_MUTED,
                setAlpha(TEXT_MUTED, 0x52));
        }
    }

    public record Palette(int headerLeft, int headerRight, int bodyLeft, int bodyRight,
                          int text, int titleText, int muted, int counter, int ampText, int divider) {
        /**
         * Each layer adds a different amount to bgAlpha (header +14, surface +6, deep +18), capped
         * at 255, so with bgAlpha 250 the header is fully opaque; the counter is the accent
         * blended 38% toward white.
         */
        public static Palette of(int bgAlpha) {
            int window = setAlpha(WINDOW_BG, bgAlpha);
            int header = setAlpha(mixColor(WINDOW_HEADER, SURFACE, 0.18f), Math.min(255, bgAlpha + 14));
            int surface = setAlpha(mixColor(SURFACE, WINDOW_BG, 0.22f), Math.min(255, bgAlpha + 6));
            int deep = setAlpha(mixColor(SURFACE, WINDOW_HEADER, 0.42f), Math.min(255, bgAlpha + 18));
            int divider = mixColor(TEXT_MUTED, TEXT_PRIMARY, 0.16f);
            int accent = accent();
            return new Palette(
                mixColor(header, window, 0.22f), mixColor(surface, header, 0.52f),
                mixColor(window, surface, 0.24f), mixColor(deep, surface, 0.18f),
                TEXT_PRIMARY, mixColor(TEXT_PRIMARY, accent, 0.14f), divider,
                mixColor(accent, TEXT_PRIMARY, 0.38f), mixColor(TEXT_PRIMARY, accent, 0.22f),
                scaleAlpha(divider, 0.68f));
        }

        /**
         * Copy with only the counter colour replaced; every other field is carried over.
         */
        public Palette withCounter(int value) {
            return new Palette(headerLeft, headerRight, bodyLeft, bodyRight, text, titleText, muted, value, ampText, divider);
        }
    }

    /** Panel header icon gradient: accent to half-transparent accent. */
    public static int headerIconFrom() { return accent(); }
    /**
     * The accent at alpha 128, the faded end of the header icon gradient.
     */
    public static int headerIconTo() { return setAlpha(accent(), 128); }

    public static void shadow(GuiGraphicsExtractor g, float x, float y, float w, float h, float radius, int alpha) {
        // Converts the 0..255 alpha to 0..1 and spreads the glow 6 units around the rectangle.
        Shapes.glow(g, x, y, x + w, y + h, radius, 6f, alpha / 255f, 0.055f);
    }

    /** Glass fill: backdrop blur of the scene behind (when {@code blur} is set) and a vertical
     *  gradient. With blur, the gradient's alpha is scaled by {@code alphaScale}. */
    public static void glassFill(GuiGraphicsExtractor g, float x, float y, float w, float h,
                                 float radiusTop, float radiusBottom, int top, int bottom,
                                 boolean blur, float alphaScale) {
        float fAlpha = blur ? alphaScale : 1f;
        // The blur is drawn first so the gradient then tints over it.
        if (blur) BackdropBlur.draw(g, x, y, w, h, radiusTop, radiusBottom, alphaScale);
        Shapes.gradientRect(g, x, y, x + w, y + h, radiusTop, radiusBottom,
                scaleAlpha(top, fAlpha), scaleAlpha(bottom, fAlpha));
    }

    public static void rim(GuiGraphicsExtractor g, float x, float y, float w, float h, float radius, float alpha) {
        // White outline at base alpha 0x3A, scaled by alpha.
        Shapes.outline(g, x, y, x + w, y + h, radius, scaleAlpha(0x3AFFFFFF, alpha));
    }

    public static void glint(GuiGraphicsExtractor g, float x, float y, float w, float h, float radius, float alpha) {
        // Peak alpha is round(16.575 × alpha), so alpha 1 gives 17; the gradient fades to
        // transparent white at the bottom, and the bottom corners stay square.
        int bright = setAlpha(0xFFFFFF, Math.round(16.574999f * alpha));
        Shapes.gradientRect(g, x, y, x + w, y + h, radius, 0f, bright, 0x00FFFFFF);
    }

    /** Alpha channel of a colour as 0..1. */
    public static float alpha01(int color) { return (color >>> 24) / 255f; }

    public static void bar(GuiGraphicsExtractor g, float x, float y, float w, float h, int color) {
        // Radius of half the shorter side gives a capsule, or a circle when w equals h.
        Shapes.roundRect(g, x, y, x + w, y + h, Math.min(w, h) * 0.5f, color);
    }

    /** Glass panel card: glow shadow, backdrop-blurred glass fill and a top glint, all faded by alpha. */
    public static void panel(GuiGraphicsExtractor g, float x, float y, float w, float h, float radius, boolean large, float alpha) {
        // Skips cards that are empty or practically invisible.
        if (alpha <= 0.001f || w <= 0 || h <= 0) return;
        CompactPalette p = CompactPalette.current();
        // Dividing by the pose's x scale (m00) keeps the glow spread the same on screen under any
        // scaling; the 0.001 floor prevents division by zero.
        float glow = 6f * compactUnit() / Math.max(0.001f, g.pose().m00);
        Shapes.glow(g, x, y, x + w, y + h, radius, glow, (large ? PANEL_SHADOW_ALPHA : COMPACT_SHADOW_ALPHA) / 255f * alpha, 0.055f);
        // Uses real backdrop blur only when BackdropBlur reports it available.
        glassFill(g, x, y, w, h, radius, radius, scaleAlpha(p.bgPrimary(), alpha), scaleAlpha(p.bgSecondary(), alpha), BackdropBlur.available(), alpha);
        // The glint is inset half a unit with a radius half a unit smaller, so it stays inside the
        // rounded fill and covers the top 42%.
        glint(g, x + 0.5f, y + 0.5f, w - 1f, h * 0.42f, Math.max(0, radius - 0.5f), Math.max(alpha01(p.bgPrimary()), alpha01(p.bgSecondary())) * alpha);
    }

    public static void compactShell(GuiGraphicsExtractor g, float w, CompactPalette p, boolean blur) {
        // With blur off the compact shell draws nothing at all.
        if (!blur) return;
        // Always the fixed BOX_HEIGHT, starting at the local origin.
        shadow(g, 0, 0, w, BOX_HEIGHT, BOX_RADIUS, COMPACT_SHADOW_ALPHA);
        glassFill(g, 0, 0, w, BOX_HEIGHT, BOX_RADIUS, BOX_RADIUS, p.bgPrimary(), p.bgSecondary(), BackdropBlur.available(), 1f);
        float gAlpha = Math.max(alpha01(p.bgPrimary()), alpha01(p.bgSecondary()));
        glint(g, 1f, 1f, w - 2f, BOX_HEIGHT * 0.42f, Math.max(0, BOX_RADIUS - 1f), gAlpha);
    }

    /**
     * With a header this draws a top-rounded header band and a separate bottom-rounded body;
     * without one it draws a single fill with a horizontal line and the vertical header divider on
     * top.
     */
    public static void panelChrome(GuiGraphicsExtractor g, float w, float h, Palette p, boolean header, float alphaScale, boolean blur) {
        if (!blur) return;
        boolean backdrop = BackdropBlur.available();
        float r = PANEL_RADIUS;
        shadow(g, 0, 0, w, h, r, PANEL_SHADOW_ALPHA);
        if (header) {
            // Body height for h = 40 is 21.5; at h ≤ 18.5 only the header is drawn.
            float bodyH = Math.max(0, h - BODY_Y_OFFSET);
            glassFill(g, 0, 0, w, HEADER_HEIGHT, r, 0, p.headerLeft(), p.headerRight(), backdrop, alphaScale);
            glint(g, 1f, 1f, w - 2f, HEADER_HEIGHT * 0.42f, r - 1f, Math.max(alpha01(p.headerLeft()), alpha01(p.headerRight())));
            if (bodyH > 0) {
                glassFill(g, 0, BODY_Y_OFFSET, w, bodyH, 0, r, p.bodyLeft(), p.bodyRight(), backdrop, alphaScale);
                // The body glint covers 18% of the body height, at least 1 unit.
                glint(g, 1f, BODY_Y_OFFSET + 1f, w - 2f, Math.max(1f, bodyH * 0.18f), 0, Math.max(alpha01(p.bodyLeft()), alpha01(p.bodyRight())));
            }
            headerDivider(g, p.divider());
        } else {
            float gAlpha = Math.max(alpha01(p.bodyLeft()), alpha01(p.bodyRight()));
            glassFill(g, 0, 0, w, h, r, r, p.bodyLeft(), p.bodyRight(), backdrop, alphaScale);
            // The glint is 34% of the height, capped near 8.06 and at least 1.
            glint(g, 1f, 1f, w - 2f, Math.max(1f, Math.min(h * 0.34f, 8.059999f)), r - 1f, gAlpha);
            // The divider strength follows the glass alpha within 0.12..0.42; gAlpha 0.6 gives
            // 0.228.
            float div = Math.min(0.42f, Math.max(0.12f, gAlpha * 0.38f));
            bar(g, 6f, 16.9f, Math.max(1f, w - 12f), 0.55f, scaleAlpha(p.divider(), div));
            headerDivider(g, scaleAlpha(p.divider(), div * 0.85f));
        }
    }

    private static void headerDivider(GuiGraphicsExtractor g, int color) {
        // Vertical divider 0.5 wide and 6 tall at x 18, separating the header icon from the title.
        bar(g, HEADER_DIVIDER_X, 4.75f, DIVIDER_W, HEADER_DIVIDER_H, color);
    }

    public static void panelHeader(GuiGraphicsExtractor g, float w, float fontSize, Palette p,
                                    String icon, Font iconFont, float iconScale, String title,
                                    String counter, String count, float countPadding) {
        // The icon takes its top from the unscaled fontSize, so enlarging it with iconScale grows
        // it downward from the same top as the title; fontSize 9 gives a top of 3.25.
        textGradient(g, icon, HEADER_ICON_X, (HEADER_HEIGHT - fontSize) * 0.5f,
                fontSize * iconScale, iconFont, headerIconFrom(), headerIconTo());
        text(g, title, HEADER_TITLE_X, (HEADER_HEIGHT - fontSize) * 0.5f,
                fontSize, Font.INTER_BOLD, p.titleText());
        // Without a counter label only the icon and title are drawn, and count is never read.
        if (counter == null) return;
        float countSize = fontSize * 0.92f;
        // align scales the minimum label width and the label gap with font size; at fontSize 9 it
        // is 0.5.
        float align = fontSize / REFERENCE_SIZE;
        float valueW = Math.max(8f, width(count, countSize, Font.ONEST_MEDIUM) + 1.5f);
        float labelW = Math.max(26f * align, width(counter, countSize, Font.ONEST_MEDIUM) + 1.5f);
        // Laid out right to left: the count ends countPadding from the right edge, and the label
        // sits one gap before it; at fontSize 9 the label is at least 13 wide and the gap is 3.2.
        float countX = w - valueW - countPadding;
        float labelGap = Math.max(3.2f, 3f * align);
        float labelX = countX - labelW - labelGap;
        // Counter text sits 0.8 lower than the title.
        float y = (HEADER_HEIGHT - fontSize) * 0.5f + 0.8f;
        text(g, counter, labelX, y, countSize, Font.ONEST_MEDIUM, p.text());
        text(g, count, countX, y, countSize, Font.ONEST_MEDIUM, p.counter());
    }

    public static float headerWidth(float fontSize, String title, String counter, String count, float titleTextOffset) {
        // Sums the title start at 22, the title width, the caller's offset and a 12-unit margin; a
        // counter adds only the measured widths of the label and count at 92% size.
        float w = HEADER_TITLE_X + width(title, fontSize, Font.INTER_BOLD) + titleTextOffset + 12f;
        if (counter != null) w += width(counter, fontSize * 0.92f, Font.ONEST_MEDIUM)
                + width(count, fontSize * 0.92f, Font.ONEST_MEDIUM);
        return w;
    }
}
