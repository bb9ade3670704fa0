package dev.zalvidor.client.gui.render;

import com.mojang.blaze3d.platform.NativeImage;

import dev.zalvidor.Goon;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Device-pixel-aligned, antialiased 2D primitives for GUI rendering, drawn
 * from cached coverage textures.
 */
public final class Shapes {

    /**
     * Sub-samples per pixel axis when rasterizing coverage. {@code 4} gives a
     * 16-level alpha ramp.
     */
    private static final int SUPERSAMPLE = 4;

    /**
     * Enables transform assertions for shadow submission; set through the
     * {@code zalvidor.shadowChecks} system property.
     */
    private static final boolean SHADOW_CHECKS = Boolean.getBoolean("zalvidor.shadowChecks");
    private static int shadowChecks;

    public static int shadowCheckCount() { return shadowChecks; }

    /**
     * Radius of the disc texture whose centre texel is sampled for solid fills.
     */
    private static final int SOLID_RADIUS = 4;

    /** Centre-filled anti-aliased discs keyed by radius. */
    private static final Map<Integer, Disc> CIRCLES = new HashMap<>();

    /** Anti-aliased ring ({@code radius}, {@code thickness}) textures. */
    private static final Map<Long, Disc> RINGS = new HashMap<>();

    /** Soft shadow textures keyed by ({@code radius}, {@code spread}, {@code inner}). */
    private static final Map<Long, ShadowTexture> SHADOWS = new HashMap<>();

    private Shapes() {}

    // ---------------------------------------------------------------- rectangles

    /**
     * Solid rectangle in GUI space, snapped to device pixels.
     */
    public static void rect(GuiGraphicsExtractor g, float x1, float y1, float x2, float y2, int color) {
        // A colour whose top byte (alpha) is zero would draw nothing, so it is skipped before any
        // snapping or texture work.
        if (color >>> 24 == 0) return;
        int[] r = Px.rect(g, x1, y1, x2, y2);
        Px.begin(g);
        g.fill(r[0], r[1], r[2], r[3], color);
        Px.end(g);
    }

    // ------------------------------------------------------------ rounded shapes

    /** Rounded rectangle. Corners beyond half the size clamp to a pill. */
    public static void roundRect(
            GuiGraphicsExtractor g, float x1, float y1, float x2, float y2, float radius, int color) {
        if (color >>> 24 == 0 || x2 <= x1 || y2 <= y1) return;
        int[] r = Px.rect(g, x1, y1, x2, y2);
        int rad = Math.round(Px.length(g, radius));
        Px.begin(g);
        roundRectPx(g, r[0], r[1], r[2], r[3], rad, color);
        Px.end(g);
    }

    /** A rounded rectangle with a vertical colour gradient. */
    public static void gradientRect(GuiGraphicsExtractor g, float x1, float y1, float x2, float y2,
                                    float radiusTop, float radiusBottom, int top, int bottom) {
        gradientRect(g, x1, y1, x2, y2, radiusTop, radiusTop, radiusBottom, radiusBottom,
                top, bottom);
    }

    /**
     * Rounded rectangle with independent corner radii and a vertical colour
     * gradient. Each corner samples its own quarter of a shared disc; a band as
     * tall as the larger radius of that side fills the rest of the row.
     */
    public static void gradientRect(GuiGraphicsExtractor g, float x1, float y1, float x2, float y2,
                                    float radiusTL, float radiusTR, float radiusBR, float radiusBL,
                                    int top, int bottom) {
        // The gradient is skipped only when both end colours have zero alpha.
        if ((top | bottom) >>> 24 == 0 || x2 <= x1 || y2 <= y1) return;
        int[] r = Px.rect(g, x1, y1, x2, y2);
        int w = r[2] - r[0], h = r[3] - r[1];
        // Snapping to device pixels can collapse a thin rectangle to zero width or height.
        if (w <= 0 || h <= 0) return;

        // Corners are capped at half the shorter side, rounded down; a 10x7 pixel box allows at
        // most 3.
        int max = Math.min(w / 2, h / 2);
        int tl = Math.max(0, Math.min(Math.round(Px.length(g, radiusTL)), max));
        int tr = Math.max(0, Math.min(Math.round(Px.length(g, radiusTR)), max));
        int br = Math.max(0, Math.min(Math.round(Px.length(g, radiusBR)), max));
        int bl = Math.max(0, Math.min(Math.round(Px.length(g, radiusBL)), max));
        int bandTop = Math.max(tl, tr);
        int bandBottom = Math.max(bl, br);

        // All corners share one disc, never smaller than SOLID_RADIUS, so its centre texel can
        // also paint the solid spans in the same batch.
        Disc d = circleTexture(Math.max(Math.max(bandTop, bandBottom), SOLID_RADIUS));
        // All four UVs at the texture centre sample one fully covered texel, which gives a flat
        // fill.
        float c = 0.5f;
        QuadBatch batch = new QuadBatch(16);
        if (bandTop > 0) {
            corner(batch, r[0], r[1], tl, bandTop, 0f, 0f, false);
            corner(batch, r[2] - tr, r[1], tr, bandTop, c, 0f, false);
            batch.add(r[0] + tl, r[1], r[2] - tr, r[1] + bandTop, c, c, c, c);
        }
        // This body spans the rows between the two bands and has zero height when the bands meet.
        batch.add(r[0], r[1] + bandTop, r[2], r[3] - bandBottom, c, c, c, c);
        if (bandBottom > 0) {
            corner(batch, r[0], r[3] - bandBottom, bl, bandBottom, 0f, c, true);
            corner(batch, r[2] - br, r[3] - bandBottom, br, bandBottom, c, c, true);
            batch.add(r[0] + bl, r[3] - bandBottom, r[2] - br, r[3], c, c, c, c);
        }

        Px.begin(g);
        // The snapped top and bottom edges are passed with the two colours, so the ramp covers the
        // whole rectangle.
        batch.submitVertical(g, d.texture, top, bottom, r[1], r[3]);
        Px.end(g);
    }

    /**
     * Adds one quarter-disc aligned to the outer edge of its band. When the band is taller than
     * this corner's radius, a solid filler covers the rest of the band on the inner side.
     */
    private static void corner(QuadBatch batch, int x, int y, int rad, int band,
                               float u, float v, boolean bottom) {
        float c = 0.5f;
        // A square corner adds nothing, because the band's middle strip then starts at the
        // rectangle's edge.
        if (rad <= 0) return;
        int qy = bottom ? y + band - rad : y;
        batch.add(x, qy, x + rad, qy + rad, u, v, u + c, v + c);
        if (band > rad) {
            if (bottom) batch.add(x, y, x + rad, qy, c, c, c, c);
            else batch.add(x, y + rad, x + rad, y + band, c, c, c, c);
        }
    }

    /** Draw several rectangles with one batch. */
    public static void rects(GuiGraphicsExtractor g, float[] boxes, int count, int color) {
        if (color >>> 24 == 0 || count <= 0) return;
        QuadBatch batch = new QuadBatch(count);
        for (int i = 0; i < count; i++) {
            // Boxes are packed as four floats each (x1, y1, x2, y2), so the array needs at least
            // count * 4 entries.
            int[] r = Px.rect(g, boxes[i * 4], boxes[i * 4 + 1], boxes[i * 4 + 2], boxes[i * 4 + 3]);
            batch.add(r[0], r[1], r[2], r[3], .5f, .5f, .5f, .5f);
        }
        Px.begin(g);
        // Every box samples the solid centre texel, so all of them go out in one submission with
        // one colour.
        batch.submit(g, circleTexture(SOLID_RADIUS).texture, color);
        Px.end(g);
    }

    /**
     * Outline of a rounded rectangle, one device pixel wide.
     */
    public static void outline(
            GuiGraphicsExtractor g, float x1, float y1, float x2, float y2, float radius, int color) {
        if (color >>> 24 == 0) return;
        int[] r = Px.rect(g, x1, y1, x2, y2);
        int rad = Math.round(Px.length(g, radius));
        Px.begin(g);
        outlinePx(g, r[0], r[1], r[2], r[3], rad, color);
        Px.end(g);
    }

    /**
     * A rounded fill inset by one pixel inside a one-pixel border; without a
     * visible border the fill covers the whole area.
     */
    public static void panel(
            GuiGraphicsExtractor g, float x1, float y1, float x2, float y2, float radius, int fill, int border) {
        int[] r = Px.rect(g, x1, y1, x2, y2);
        int rad = Math.round(Px.length(g, radius));
        Px.begin(g);
        // With a visible border, the fill shrinks by one pixel and its radius by one, so its curve
        // stays inside the one-pixel ring.
        if (border >>> 24 != 0) {
            roundRectPx(g, r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1, Math.max(0, rad - 1), fill);
            outlinePx(g, r[0], r[1], r[2], r[3], rad, border);
        } else {
            roundRectPx(g, r[0], r[1], r[2], r[3], rad, fill);
        }
        Px.end(g);
    }

    // ----------------------------------------------------------------- circles

    /** Filled circle centred at ({@code cx}, {@code cy}). */
    public static void circle(GuiGraphicsExtractor g, float cx, float cy, float radius, int color) {
        // A radius equal to half the side makes the rounded rectangle clamp to a full disc.
        roundRect(g, cx - radius, cy - radius, cx + radius, cy + radius, radius, color);
    }

    // ------------------------------------------------------------------ shadows

    /**
     * A soft black drop shadow cast by a rounded rectangle. {@code blur} is the
     * falloff distance and {@code drop} the vertical offset, both in GUI units.
     */
    public static void shadow(
            GuiGraphicsExtractor g, float x1, float y1, float x2, float y2, float radius, float blur, float drop, float alpha) {
        if (alpha <= 0.01f) return;
        int[] r = Px.rect(g, x1, y1 + drop, x2, y2 + drop);
        // The radius is at least 1 and the falloff at least 2 device pixels, so even the smallest
        // shadow texture has a blurred edge.
        int rad = shadowRadius(g, r, radius);
        int spread = Math.max(2, Math.round(Px.length(g, blur)));
        ShadowTexture s = shadowTexture(rad, spread, 1f);
        // The quad grows by the spread on every side so the falloff lies outside the shape.
        drawShadow(g, s, r[0] - spread, r[1] - spread, r[2] + spread, r[3] + spread,
                Math.min(1f, alpha));
    }

    /**
     * A soft glow around a rounded rectangle; {@code inner} in [0,1] is the
     * fraction of the blur kept inside the shape itself.
     */
    public static void glow(GuiGraphicsExtractor g, float x1, float y1, float x2, float y2,
                            float radius, float blur, float alpha, float inner) {
        if (alpha <= 0.005f) return;
        int[] r = Px.rect(g, x1, y1, x2, y2);
        int rad = shadowRadius(g, r, radius);
        int spread = Math.max(2, Math.round(Px.length(g, blur)));
        ShadowTexture s = shadowTexture(rad, spread, inner);
        drawShadow(g, s, r[0] - spread, r[1] - spread, r[2] + spread, r[3] + spread,
                Math.min(1f, alpha));
    }

    /**
     * The shadow texture's radius in device pixels: at least 1, and no more than leaves the
     * texture's 2-pixel solid span inside the shape, so drawShadow has room for both corners.
     */
    private static int shadowRadius(GuiGraphicsExtractor g, int[] r, float radius) {
        return Math.max(1, Math.min(Math.round(Px.length(g, radius)), (Math.min(r[2] - r[0], r[3] - r[1]) - 2) / 2));
    }

    /**
     * Draw as four texture corners plus four stretched edges and one centre,
     * so larger areas expand edges and centre without stretching any corner.
     * Nothing is drawn when the area is smaller than two corners.
     */
    private static void drawShadow(GuiGraphicsExtractor g, ShadowTexture s,
                                   int ox1, int oy1, int ox2, int oy2, float alpha) {
        int c = s.corner;
        // The corner cell is half the texture side. With radius 4 and spread 6 the side is 22 and
        // the cell 11, so each axis needs at least 22 pixels.
        if (ox2 - ox1 < c * 2 || oy2 - oy1 < c * 2) return;
        float side = s.size;
        // Edges stretch the texel just before the corner cell's end.
        float q = c / side, t = (c - 1) / side, h = .5f;
        QuadBatch b = new QuadBatch(9);
        b.add(ox1, oy1, ox1 + c, oy1 + c, 0, 0, q, q);
        b.add(ox2 - c, oy1, ox2, oy1 + c, q, 0, 2f * q, q);
        b.add(ox1, oy2 - c, ox1 + c, oy2, 0, q, q, 2f * q);
        b.add(ox2 - c, oy2 - c, ox2, oy2, q, q, 2f * q, 2f * q);
        b.add(ox1 + c, oy1, ox2 - c, oy1 + c, t, 0, q, q);
        b.add(ox1 + c, oy2 - c, ox2 - c, oy2, t, q, q, 2f * q);
        b.add(ox1, oy1 + c, ox1 + c, oy2 - c, 0, t, q, q);
        b.add(ox2 - c, oy1 + c, ox2, oy2 - c, q, t, 2f * q, q);
        b.add(ox1 + c, oy1 + c, ox2 - c, oy2 - c, h, h, h, h);
        Px.begin(g);
        // The finally block restores the transform even when the check below throws.
        try {
            // After Px.begin, the pose must map straight to device pixels: scale times GUI scale
            // equals 1 and there is no translation.
            if (SHADOW_CHECKS) {
                float scale = Px.guiScale();
                if (Math.abs(g.pose().m00 * scale - 1f) > .0001f || Math.abs(g.pose().m11 * scale - 1f) > .0001f
                        || Math.abs(g.pose().m20) > .0001f || Math.abs(g.pose().m21) > .0001f) {
                    throw new IllegalStateException("Shadow submission retained a HUD/menu transform");
                }
                // Counts passed checks only; the count stays zero while checks are off.
                ++shadowChecks;
            }
            // Only the alpha byte is set, with RGB left at zero, so the white mask is tinted
            // black. An alpha of 0.5 gives 128 << 24.
            b.submit(g, s.texture, Math.round(Math.min(1f, alpha) * 255f) << 24);
        } finally {
            Px.end(g);
        }
    }

    // ---------------------------------------------------------------- internals

    /**
     * Fill a rounded rectangle in device-pixel coordinates.
     */
    private static void roundRectPx(
            GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int radius, int color) {
        // The radius is clamped before the size test, so a negative or oversized radius cannot
        // reach the texture cache.
        int r = Math.max(0, Math.min(radius, Math.min((x2 - x1) / 2, (y2 - y1) / 2)));
        if (x2 <= x1 || y2 <= y1) return;
        if (r <= 0) {
            g.fill(x1, y1, x2, y2, color);
            return;
        }
        Disc d = circleTexture(r);
        // Discs of radius 1 or 2 supply only the corners. The bodies sample the SOLID_RADIUS disc
        // in a second submission.
        if (r <= SOLID_RADIUS / 2) {
            QuadBatch c = new QuadBatch(4);
            c.add(x1, y1, x1 + r, y1 + r, 0f, 0f, .5f, .5f);
            c.add(x2 - r, y1, x2, y1 + r, .5f, 0f, 1f, .5f);
            c.add(x1, y2 - r, x1 + r, y2, 0f, .5f, .5f, 1f);
            c.add(x2 - r, y2 - r, x2, y2, .5f, .5f, 1f, 1f);
            c.submit(g, d.texture, color);
            QuadBatch bodies = new QuadBatch(3);
            bodies.add(x1 + r, y1, x2 - r, y2, .5f, .5f, .5f, .5f);
            bodies.add(x1, y1 + r, x1 + r, y2 - r, .5f, .5f, .5f, .5f);
            bodies.add(x2 - r, y1 + r, x2, y2 - r, .5f, .5f, .5f, .5f);
            bodies.submit(g, circleTexture(SOLID_RADIUS).texture, color);
            return;
        }
        QuadBatch b = new QuadBatch(7);
        float c = .5f;
        b.add(x1, y1, x1 + r, y1 + r, 0f, 0f, c, c);
        b.add(x2 - r, y1, x2, y1 + r, c, 0f, 1f, c);
        b.add(x1, y2 - r, x1 + r, y2, 0f, c, c, 1f);
        b.add(x2 - r, y2 - r, x2, y2, c, c, 1f, 1f);
        // The middle column spans the full height; the side columns fill only between the corners,
        // so no pixel is covered twice.
        b.add(x1 + r, y1, x2 - r, y2, c, c, c, c);
        b.add(x1, y1 + r, x1 + r, y2 - r, c, c, c, c);
        b.add(x2 - r, y1 + r, x2, y2 - r, c, c, c, c);
        b.submit(g, d.texture, color);
    }

    private static void outlinePx(
            GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int radius, int color) {
        int r = Math.max(0, Math.min(radius, Math.min((x2 - x1) / 2, (y2 - y1) / 2)));
        // The outline needs room for a one-pixel edge on each side.
        if (x2 - x1 < 2 || y2 - y1 < 2) return;
        // The top and bottom run full width and the sides fit between them, so translucent colours
        // never overlap.
        if (r <= 0) {
            QuadBatch b = new QuadBatch(4);
            b.add(x1, y1, x2, y1 + 1, .5f, .5f, .5f, .5f);
            b.add(x1, y2 - 1, x2, y2, .5f, .5f, .5f, .5f);
            b.add(x1, y1 + 1, x1 + 1, y2 - 1, .5f, .5f, .5f, .5f);
            b.add(x2 - 1, y1 + 1, x2, y2 - 1, .5f, .5f, .5f, .5f);
            b.submit(g, circleTexture(SOLID_RADIUS).texture, color);
            return;
        }
        Disc d = ringTexture(r, 1);
        float sz = r * 2f;
        // The texture is 2r pixels wide. For r = 4: m = 0.5 (centre), e = 0.0625 (first texel
        // centre), z = 0.9375 (last texel centre).
        float m = r / sz, e = .5f / sz, z = (sz - .5f) / sz, c = .5f;
        QuadBatch q = new QuadBatch(8);
        q.add(x1, y1, x1 + r, y1 + r, 0, 0, c, c);
        q.add(x2 - r, y1, x2, y1 + r, c, 0, 1, c);
        q.add(x1, y2 - r, x1 + r, y2, 0, c, c, 1);
        q.add(x2 - r, y2 - r, x2, y2, c, c, 1, 1);
        // Straight edges stretch the ring's outermost texel at the midpoint column, so they join
        // the corner arcs at full strength.
        q.add(x1 + r, y1, x2 - r, y1 + 1, m, e, m, e);
        q.add(x1 + r, y2 - 1, x2 - r, y2, m, z, m, z);
        q.add(x1, y1 + r, x1 + 1, y2 - r, e, m, e, m);
        q.add(x2 - 1, y1 + r, x2, y2 - r, z, m, z, m);
        q.submit(g, d.texture, color);
    }

    private static Disc circleTexture(int r) {
        return CIRCLES.computeIfAbsent(r, radius -> register("circle_" + radius, coverage(radius, radius, 0f)));
    }

    private static Disc ringTexture(int r, int t) {
        // The radius sits above bit 16 and the thickness below it, so the thickness must stay
        // under 65536 for keys to be unique.
        long key = ((long) r << 16) | t;
        return RINGS.computeIfAbsent(key, k -> {
            float[][] alpha = coverage(r, r, r - t);
            int size = r * 2;
            // Forces the two midpoint texels on each outer edge to full coverage. The straight
            // edges sample between them with linear filtering.
            for (int i = r - 1; i <= r; i++) {
                alpha[0][i] = 1f;
                alpha[size - 1][i] = 1f;
                alpha[i][0] = 1f;
                alpha[i][size - 1] = 1f;
            }
            return register("ring_" + r + "_" + t, alpha);
        });
    }

    /**
     * Anti-aliased point-in-disc coverage, sub-sampled at {@link #SUPERSAMPLE}
     * samples per axis. A sample counts as covered when its distance from the
     * centre lies between {@code inner} and {@code outer}; an inner distance of
     * zero gives a filled disc, a larger one a ring. Alpha is the covered
     * fraction of the samples.
     */
    private static float[][] coverage(int r, float outer, float inner) {
        int size = r * 2;
        float[][] alpha = new float[size][size];
        // The disc centre lies at coordinate r. Texel x covers [x, x+1), and samples sit at
        // offsets 0.125, 0.375, 0.625 and 0.875.
        float centre = r, step = 1f / SUPERSAMPLE, samples = SUPERSAMPLE * SUPERSAMPLE;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int inside = 0;
                for (int sy = 0; sy < SUPERSAMPLE; sy++) {
                    for (int sx = 0; sx < SUPERSAMPLE; sx++) {
                        float px = x + (sx + .5f) * step - centre, py = y + (sy + .5f) * step - centre;
                        float d = (float) Math.sqrt(px * px + py * py);
                        if (d <= outer && d >= inner) inside++;
                    }
                }
                alpha[y][x] = inside / samples;
            }
        }
        return alpha;
    }

    /**
     * Soft shadow alpha: full coverage inside a rounded rectangle of {@code radius},
     * falling off across {@code spread} pixels outside it. Blurred with three rounds
     * of separable horizontal and vertical box blurs. With {@code inner} below one,
     * the blur inside the shape is scaled down towards that fraction.
     */
    private static ShadowTexture shadowTexture(int radius, int spread, float inner) {
        // Inner is clamped and quantised to thousandths, so near-equal values share one texture;
        // 1000 means no hollowing.
        int innerKey = Math.round(Math.max(0f, Math.min(1f, inner)) * 1000f);
        // Spread takes the low 20 bits, radius the next 20, and innerKey the bits above; radius
        // and spread must stay below 2^20.
        long key = ((long) innerKey << 40) | ((long) radius << 20) | spread;
        return SHADOWS.computeIfAbsent(key, k -> {
            // The core is two corners plus a 2-pixel solid span; spread padding on each side
            // leaves room for the blur to fade.
            int core = radius * 2 + 2, size = core + spread * 2;

            // Place the rounded rectangle into a padded buffer: corners take the
            // disc coverage, edge and centre spans are solid.
            float[][] mask = new float[size][size];
            float[][] disc = coverage(radius, radius, 0f);
            for (int y = 0; y < core; y++) {
                for (int x = 0; x < core; x++) {
                    // Right-side columns shift by core - 2r (2), so for r = 4, x = 6..9 reads disc
                    // columns 4..7; -1 marks solid.
                    int cx = x < radius ? x : (x >= core - radius ? x - (core - radius * 2) : -1);
                    int cy = y < radius ? y : (y >= core - radius ? y - (core - radius * 2) : -1);
                    mask[y + spread][x + spread] = (cx < 0 || cy < 0) ? 1f : disc[cy][cx];
                }
            }
            // boxBlur returns new arrays, so this keeps the unblurred shape for inner scaling.
            float[][] shape = mask;

            // Three box passes per axis approximate a Gaussian. A spread of 6 gives a pass radius
            // of 2, a 5-texel window.
            int pass = Math.max(1, spread / 3);
            for (int i = 0; i < 3; i++) {
                mask = boxBlur(mask, pass, true);
                mask = boxBlur(mask, pass, false);
            }
            // Texels fully inside the shape are scaled to keep; texels outside are unchanged, and
            // partly covered ones fall in between.
            if (innerKey < 1000) {
                float keep = innerKey / 1000f;
                for (int y = 0; y < size; y++) for (int x = 0; x < size; x++)
                    mask[y][x] *= 1f - shape[y][x] * (1f - keep);
            }
            int corner = size / 2;
            Disc d = register("shadow_" + radius + "_" + spread + "_" + innerKey, mask);
            return new ShadowTexture(d.id, d.texture, size, corner, mask[corner][corner]);
        });
    }

    private static float[][] boxBlur(float[][] in, int radius, boolean horizontal) {
        int size = in.length;
        float[][] out = new float[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float sum = 0;
                int count = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = horizontal ? x + k : x, sy = horizontal ? y : y + k;
                    // Samples beyond the edge count as zero but still enter the divisor, so
                    // borders fade towards transparent.
                    if (sx >= 0 && sy >= 0 && sx < size && sy < size) sum += in[sy][sx];
                    count++;
                }
                out[y][x] = sum / count;
            }
        }
        return out;
    }

    /** Upload white-coloured pixels carrying the shape alpha as a dynamic texture. */
    private static Disc register(String name, float[][] alpha) {
        // The width comes from the first row, so every row must be that long.
        int h = alpha.length, w = alpha[0].length;
        NativeImage image = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = Math.round(Math.max(0f, Math.min(1f, alpha[y][x])) * 255f);
                // Coverage goes into alpha; RGB stays white so the vertex colour tints it.
                image.setPixel(x, y, (a << 24) | 0xFFFFFF);
            }
        }
        // The name encodes the shape parameters, so each cached mask gets its own id.
        Identifier id = Goon.id("dynamic/" + name);
        SmoothTexture texture = new SmoothTexture(id.toString(), image);
        Minecraft.getInstance().getTextureManager().register(id, texture);
        return new Disc(id, texture);
    }

    /** A registered mask texture together with its id. */
    private record Disc(Identifier id, SmoothTexture texture) {}

    /**
     * size is the texture side in pixels, corner is half of it, and coreAlpha is the blurred alpha
     * at the centre texel.
     */
    private record ShadowTexture(Identifier id, SmoothTexture texture, int size, int corner,
                                 float coreAlpha) {}
}
