package dev.zalvidor.client.gui.render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * The goon glyph, defined once: a 100×100 rounded plate carrying a "g"
 * outlined by straight segments.
 */
public final class LogoArt {
    private LogoArt() {}

    /** The glyph as an {@link Area}, for drawing at any size and transform. */
    public static Area glyph() {
        // Outline points in the 100×100 design space.
        float[][] p = {
            {31, 20}, {70, 20},
            {80, 30}, {71, 39}, {65, 33},
            {36, 33}, {32, 37}, {32, 64},
            {37, 69}, {64, 69}, {68, 65}, {68, 57}, {49, 57}, {49, 45},
            {81, 45}, {81, 70},
            {69, 82}, {30, 82}, {19, 71},
            {19, 31},
        };
        // Straight segments only, closed back to the first point.
        Path2D.Float path = new Path2D.Float();
        path.moveTo(p[0][0], p[0][1]);
        for (int i = 1; i < p.length; i++) path.lineTo(p[i][0], p[i][1]);
        path.closePath();
        return new Area(path);
    }

    /**
     * Renders the artwork to {@code pixels}×{@code pixels} ARGB. The plate is
     * rasterised at four times the target and downsampled with a bicubic, so
     * the glyph's edges come back anti-aliased at every size.
     */
    public static BufferedImage image(int pixels, int accent) {
        // The master is four times the target, so 48 pixels rasterise at 192 and hold sixteen
        // times as many pixels.
        int high = pixels * 4;
        BufferedImage artwork = new BufferedImage(high, high, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = artwork.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // Maps the 100-unit design space onto the master. At 192 pixels, one unit is 1.92 pixels.
        g.scale(high / 100.0, high / 100.0);

        // The plate with a faint rim, and the glyph in the accent colour.
        g.setPaint(new GradientPaint(0, 3, new Color(0x24262E), 0, 97, new Color(0x111217)));
        g.fill(new RoundRectangle2D.Float(3, 3, 94, 94, 38, 38));
        g.setStroke(new BasicStroke(1f));
        g.setPaint(new GradientPaint(0, 3, new Color(255, 255, 255, 62), 0, 97, new Color(255, 255, 255, 18)));
        // Inset by half the 1-unit stroke, so the rim covers 3 to 4 and stays inside the plate's
        // edge.
        g.draw(new RoundRectangle2D.Float(3.5f, 3.5f, 93, 93, 37, 37));
        // The accent's alpha byte is replaced, so the glyph is always opaque.
        g.setColor(new Color(accent | 0xFF000000, true));
        g.fill(glyph());
        g.dispose();

        // Downsample the supersampled master to the target size.
        BufferedImage image = new BufferedImage(pixels, pixels, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        // One bicubic scale from the master straight to the target size.
        g.drawImage(artwork, 0, 0, pixels, pixels, null);
        g.dispose();
        return image;
    }
}
