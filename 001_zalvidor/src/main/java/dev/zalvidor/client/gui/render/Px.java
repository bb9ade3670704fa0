package dev.zalvidor.client.gui.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2f;

/**
 * Pixel-exact conversion from GUI units to framebuffer pixels.
 *
 * <p>A rectangle is converted by transforming its own two corners, so adjacent
 * rectangles agree on their shared edge.
 */
public final class Px {
    private Px() {}

    public static int guiScale() {
        // Never below 1, so begin never divides by zero.
        return Math.max(1, Minecraft.getInstance().getWindow().getGuiScale());
    }

    /** A GUI rectangle as framebuffer-pixel bounds {@code {x0, y0, x1, y1}}. */
    public static int[] rect(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1) {
        Matrix3x2f p = g.pose();
        int s = guiScale();
        // Each corner is rounded on its own. At scale 3, the span 0..1.5 gives 0..5 and 1.5..3
        // gives 5..9, so the neighbours share pixel 5. Only the matrix's scale and translation are
        // used.
        return new int[]{
            Math.round((p.m00 * x0 + p.m20) * s), Math.round((p.m11 * y0 + p.m21) * s),
            Math.round((p.m00 * x1 + p.m20) * s), Math.round((p.m11 * y1 + p.m21) * s)
        };
    }

    /** A GUI-unit length as framebuffer pixels, for radii and stroke widths. */
    public static float length(GuiGraphicsExtractor g, float gui) {
        return gui * g.pose().m00 * guiScale();
    }

    /**
     * Replaces the GUI matrix with a 1:1 pixel matrix, so coordinates drawn until
     * {@link #end} are framebuffer pixels.
     */
    public static void begin(GuiGraphicsExtractor g) {
        g.pose().pushMatrix();
        g.pose().identity();
        // Identity followed by 1/scale, so one unit drawn here is one framebuffer pixel. Every
        // begin must be paired with end.
        float inverse = 1f / guiScale();
        g.pose().scale(inverse, inverse);
    }

    public static void end(GuiGraphicsExtractor g) {
        g.pose().popMatrix();
    }
}
