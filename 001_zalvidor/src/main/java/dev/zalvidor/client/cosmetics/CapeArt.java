/*
 * Paints one face of a cape into a Java2D canvas at 16 pixels per texel. The layers go bottom to
 * top: a dark vertical gradient with faint scanlines, a diagonal sheen, a pattern chosen by the
 * cape's motif number, a glow behind a logo image, a text label, and a border with stitch dashes.
 * face draws on a copy of the caller's graphics that is shifted to (origin, 16) and clipped to
 * 160x256 pixels, so neither the caller's state nor the neighbouring areas are touched. The label
 * font is loaded once and kept in a static field shared by all calls.
 */
package dev.zalvidor.client.cosmetics;

import dev.zalvidor.client.gui.render.LogoArt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.io.InputStream;

public final class CapeArt {
    /**
     * Each texel of the cape layout becomes a 16x16 pixel block, so a face of 10x16 texels is
     * 160x256 pixels.
     */
    static final int UV_SCALE = 16;
    static final int FACE_W = 10 * UV_SCALE;
    static final int FACE_H = 16 * UV_SCALE;
    static final Color CLOTH_TOP = new Color(0x17191F);
    static final Color CLOTH_BOTTOM = new Color(0x0C0D10);
    static final Color EDGE = new Color(0x101216);

    private static Font brandFont;

    private CapeArt() {}

    /**
     * Keeps only the low 24 RGB bits of rgb, so the 0xFF alpha of catalogue colours is dropped,
     * then puts in the given alpha clamped to 0..255; for example, 300 becomes 255 and -4 becomes
     * 0.
     */
    private static Color alpha(int rgb, int alpha) {
        return new Color((rgb & 0xFFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24), true);
    }

    public static void face(Graphics2D canvas, CapeCatalog.Cape cape, int origin, boolean back) {
        Graphics2D g = (Graphics2D) canvas.create();
        // Every face starts one texel down, and origin picks its column; the clip stops the glow,
        // sheen and motif strokes from spilling past the face.
        g.translate(origin, UV_SCALE);
        g.clipRect(0, 0, FACE_W, FACE_H);
        int color = cape.color();

        g.setPaint(new GradientPaint(0, 0, CLOTH_TOP, 0, FACE_H, CLOTH_BOTTOM));
        g.fillRect(0, 0, FACE_W, FACE_H);
        g.setColor(new Color(255, 255, 255, 6));
        // Draws faint white lines at alpha 6, every 5 pixels from y=3.
        for (int y = 3; y < FACE_H; y += 5) g.drawLine(0, y, FACE_W, y);

        // The band runs from y 30..80 on the left edge up to y -10..40 on the right; the part
        // above y=0 is clipped, and the gradient fades it out by y=80.
        Path2D sheen = new Path2D.Float();
        sheen.moveTo(0, 30);
        sheen.lineTo(FACE_W, -10);
        sheen.lineTo(FACE_W, 40);
        sheen.lineTo(0, 80);
        sheen.closePath();
        g.setPaint(new GradientPaint(0, 0, new Color(255, 255, 255, 14), 0, 80, new Color(255, 255, 255, 0)));
        g.fill(sheen);

        motif(g, cape.motif(), color);

        // The back face gets a larger logo set higher; mx centres it, e.g. (160-88)/2 = 36 on the
        // back.
        int size = back ? 88 : 70;
        int mx = (FACE_W - size) / 2;
        int my = back ? 46 : 54;
        // Draws from the widest layer to the narrowest: i=6 grows 24 px per side at alpha 5, and
        // i=1 grows 4 px at alpha 15. The stacked translucent layers brighten toward the logo.
        for (int i = 6; i >= 1; i--) {
            g.setColor(alpha(color, 5 + (6 - i) * 2));
            g.fill(new RoundRectangle2D.Float(mx - i * 4, my - i * 4, size + i * 8, size + i * 8, 26 + i * 6, 26 + i * 6));
        }
        g.drawImage(LogoArt.image(size, color), mx, my, null);

        Font font = brandFont(back ? 13 : 11);
        if (font != null) {
            g.setFont(font);
            String text = "GOON  NATION";
            // The label is centred by its measured width, with the baseline 24 px (back) or 20 px
            // (front) below the logo; on the back that is 46+88+24 = 158.
            int tw = g.getFontMetrics().stringWidth(text);
            g.setColor(alpha(color, 200));
            g.drawString(text, (FACE_W - tw) / 2f, my + size + (back ? 24 : 20));
        }

        g.setStroke(new BasicStroke(2f));
        g.setColor(alpha(color, 120));
        // The outer rounded border is inset 8 px; the fainter inner one is inset 12 px.
        g.draw(new RoundRectangle2D.Float(8, 8, FACE_W - 17, FACE_H - 17, 14, 14));
        g.setColor(alpha(color, 36));
        g.draw(new RoundRectangle2D.Float(12, 12, FACE_W - 25, FACE_H - 25, 10, 10));
        g.setColor(alpha(color, 150));
        // Draws 4x2 stitch dashes every 8 px from x=18 while x < 142, at y = 256-22 = 234.
        for (int x = 18; x < FACE_W - 18; x += 8) g.fillRect(x, FACE_H - 22, 4, 2);
        if (back) g.fillRoundRect(FACE_W / 2 - 18, FACE_H - 15, 36, 3, 3, 3);
        g.dispose();
    }

    /**
     * Draws on its own copy, so the thicker stroke and the rotations don't leak into face. The
     * paint fades from transparent at y=120 to alpha 92 at the bottom, so patterns show only in
     * the lower part. Motif 0 or any unknown number draws nothing.
     */
    private static void motif(Graphics2D canvas, int motif, int color) {
        Graphics2D g = (Graphics2D) canvas.create();
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setPaint(new GradientPaint(0, 120, alpha(color, 0), 0, FACE_H, alpha(color, 92)));
        switch (motif) {
            case 1 -> { for (int i = 0; i < 4; i++) g.drawLine(26 + i * 36, 168, 26 + i * 36, 228); }
            case 2 -> { for (int r = 40; r < 170; r += 20) g.drawOval(FACE_W / 2 - r, 96 - r, r * 2, r * 2); }
            case 3 -> { for (int y = 176; y < 248; y += 16) { g.drawLine(14, y - 16, FACE_W / 2, y); g.drawLine(FACE_W / 2, y, FACE_W - 14, y - 16); } }
            case 4 -> { for (int i = -2; i < 6; i++) { Path2D p = new Path2D.Float(); p.moveTo(i * 36, FACE_H); p.lineTo(i * 36 + 72, 146); p.lineTo(i * 36 + 108, FACE_H); g.draw(p); } }
            case 5 -> { g.setStroke(new BasicStroke(8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)); for (int i = 0; i < 3; i++) g.drawLine(-30 + i * 46, 236, 54 + i * 46, 166); }
            case 6 -> { for (int i = 0; i < 7; i++) { Path2D p = new Path2D.Float(); p.moveTo(-10, 156 + i * 13); p.curveTo(60, 120 + i * 13, 100, 230 + i * 7, 180, 186 + i * 13); g.draw(p); } }
            // Each pass adds another 45° turn about (80, 200), so the eight ovals add up to one
            // full turn around that point.
            case 7 -> { for (int i = 0; i < 8; i++) { g.rotate(Math.PI / 4, FACE_W / 2.0, 200); g.drawOval(FACE_W / 2 - 12, 150, 24, 56); } }
            // Starting at -256 lets the slanted lines, which cover 136 px across, fill the whole
            // width.
            case 8 -> { for (int i = -256; i < FACE_W; i += 20) { g.drawLine(i, 120, i + 136, FACE_H); g.drawLine(i + 136, 120, i, FACE_H); } }
            case 9 -> { for (int i = 0; i < 8; i++) g.fillRoundRect(18, 168 + i * 9, FACE_W - 36, 3, 3, 3); }
            case 10 -> { for (int i = 0; i < 5; i++) { int inset = i * 12; g.drawRoundRect(18 + inset, 150 + inset / 2, FACE_W - 36 - inset * 2, 96, 22, 22); } }
            default -> {}
        }
        g.dispose();
    }

    /**
     * Tries the bundled TrueType file once and caches it. If the resource is absent or loading
     * throws, a bold sans-serif font is cached instead, so the load is not retried. deriveFont
     * sets the point size because createFont yields a 1-point font.
     */
    private static Font brandFont(float size) {
        if (brandFont == null) {
            try (InputStream in = CapeArt.class.getResourceAsStream("/assets/zalvidor/font/inter-bold.ttf")) {
                brandFont = in == null ? new Font(Font.SANS_SERIF, Font.BOLD, 12) : Font.createFont(Font.TRUETYPE_FONT, in);
            } catch (Exception ignored) { brandFont = new Font(Font.SANS_SERIF, Font.BOLD, 12); }
        }
        return brandFont.deriveFont(size);
    }
}
