package dev.zalvidor.client.gui.render;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;

import org.joml.Matrix3x2f;

/**
 * Accumulates textured quads and submits them as one GUI element, with the
 * vertex colour optionally interpolated vertically across the quads.
 */
final class QuadBatch {
    private final float[] quads;
    private int count;
    private int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

    QuadBatch(int capacity) {
        // Eight floats per quad: x0, y0, x1, y1, u0, v0, u1, v1. No more than capacity quads may
        // be added.
        this.quads = new float[capacity * 8];
    }

    void add(int x0, int y0, int x1, int y1, float u0, float v0, float u1, float v1) {
        // Empty or inverted quads are dropped and leave count and bounds untouched.
        if (x1 <= x0 || y1 <= y0) return;
        int i = count * 8;
        quads[i] = x0;     quads[i + 1] = y0; quads[i + 2] = x1; quads[i + 3] = y1;
        quads[i + 4] = u0; quads[i + 5] = v0; quads[i + 6] = u1; quads[i + 7] = v1;
        count++;
        minX = Math.min(minX, x0);
        minY = Math.min(minY, y0);
        maxX = Math.max(maxX, x1);
        maxY = Math.max(maxY, y1);
    }

    /** Solid colour. */
    void submit(GuiGraphicsExtractor g, AbstractTexture texture, int color) {
        submitVertical(g, texture, color, color, 0f, 1f);
    }

    /**
     * Interpolates colour from {@code top} at {@code y0} to {@code bottom} at
     * {@code y1}, in the quads' own coordinates. {@code y0 == y1} is valid and
     * gives a hard step between the two colours at that edge.
     */
    void submitVertical(GuiGraphicsExtractor g, AbstractTexture texture, int top, int bottom, float y0, float y1) {
        // Skips when nothing was added or when both colours have zero alpha.
        if (count == 0 || ((top | bottom) >>> 24) == 0) return;
        // Copied because the live matrix changes again, for example in Px.end, before this element
        // is built.
        Matrix3x2f pose = new Matrix3x2f(g.pose());
        ScreenRectangle scissor = g.scissorStack.peek();
        // Bounds go through the pose into screen space and are clipped to the scissor. Nothing is
        // queued if they miss it.
        ScreenRectangle bounds = new ScreenRectangle(minX, minY, maxX - minX, maxY - minY)
                .transformMaxBounds(pose);
        if (scissor != null) {
            bounds = scissor.intersection(bounds);
            if (bounds == null) return;
        }
        TextureSetup ts = TextureSetup.singleTexture(texture.getTextureView(), texture.getSampler());
        // y1 is kept at least 0.001 above y0, so color() never divides by zero. With y0 == y1, a
        // vertex at that y gets top and anything below gets bottom.
        g.guiRenderState.addGuiElement(new State(pose, quads, count, top, bottom, y0,
                Math.max(y0 + 0.001f, y1), ts, scissor, bounds));
    }

    /** Same, spanning the whole batch from its top edge to its bottom edge. */
    void submitVertical(GuiGraphicsExtractor g, AbstractTexture texture, int top, int bottom) {
        submitVertical(g, texture, top, bottom, minY, maxY);
    }

    /**
     * Per-channel linear interpolation between two ARGB colours. Returns
     * {@code a} at {@code t <= 0} and {@code b} at {@code t >= 1}.
     */
    static int lerpColor(int a, int b, float t) {
        if (a == b || t <= 0f) return a;
        if (t >= 1f) return b;
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            // >>> binds tighter than &, so each pass takes one byte. Alpha is included at shift
            // 24.
            int ca = a >>> shift & 0xFF, cb = b >>> shift & 0xFF;
            // With t strictly between 0 and 1 the result stays within 0..255. For example, 0x00 to
            // 0xFF at 0.5 gives 128.
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }

    private record State(
            Matrix3x2f pose,
            float[] quads,
            int count,
            int top,
            int bottom,
            float y0,
            float y1,
            TextureSetup textureSetup,
            ScreenRectangle scissorArea,
            ScreenRectangle bounds
    ) implements GuiElementRenderState {
        private int color(float y) {
            // Vertices outside y0..y1 give t beyond 0..1, which lerpColor clamps.
            return lerpColor(top, bottom, (y - y0) / (y1 - y0));
        }

        @Override
        public void buildVertices(VertexConsumer v) {
            for (int q = 0; q < count; q++) {
                int i = q * 8;
                float x0 = quads[i], y0 = quads[i + 1], x1 = quads[i + 2], y1 = quads[i + 3];
                float u0 = quads[i + 4], v0 = quads[i + 5], u1 = quads[i + 6], v1 = quads[i + 7];
                // Colour is sampled only at each quad's top and bottom edges, so a step inside a
                // single quad is blended across its height.
                int c0 = color(y0), c1 = color(y1);
                v.addVertexWith2DPose(pose, x0, y0).setUv(u0, v0).setColor(c0);
                v.addVertexWith2DPose(pose, x0, y1).setUv(u0, v1).setColor(c1);
                v.addVertexWith2DPose(pose, x1, y1).setUv(u1, v1).setColor(c1);
                v.addVertexWith2DPose(pose, x1, y0).setUv(u1, v0).setColor(c0);
            }
        }

        @Override
        public RenderPipeline pipeline() {
            return RenderPipelines.GUI_TEXTURED;
        }
    }
}
