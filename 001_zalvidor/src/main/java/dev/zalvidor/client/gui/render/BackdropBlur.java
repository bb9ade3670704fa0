/*
 * Blurs the game's main framebuffer once per frame and lets GUI code place rounded, see-through
 * panels that show that blurred copy. draw fits a panel to pixels and the scissor, marks the frame
 * as needing blur, and queues a Panel that samples the shared target. capture then copies the main
 * target into that target and runs the post chain chosen by the blur setting. beginFrame resets
 * the per-frame flags. A runtime error in capture turns the effect off for the rest of the run,
 * because nothing here clears failed.
 */
package dev.zalvidor.client.gui.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.zalvidor.Goon;
import dev.zalvidor.client.modules.utility.Interface;

import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

public final class BackdropBlur {
	/**
	 * Holds scratch targets for the post chain. endFrame runs in beginFrame, and the pool is
	 * cleared whenever the shared target is resized.
	 */
	private static final CrossFrameResourcePool POOL = new CrossFrameResourcePool(2);
	private static TextureTarget blurred;
	/**
	 * draw sets requested when it queues a panel, and captured stops capture from running twice in
	 * one frame. beginFrame resets both; failed is never reset.
	 */
	private static boolean requested, failed, captured;
	private static long frames, regions;
	/**
	 * There are ten chains, hud_blur_1 to hud_blur_10. capture clamps the blur level to 1..10 and
	 * subtracts one, so level 3 picks index 2 and level 15 picks hud_blur_10.
	 */
	private static final Identifier[] CHAINS = IntStream.rangeClosed(1, 10).mapToObj(n -> Goon.id("hud_blur_" + n)).toArray(Identifier[]::new);
	private static final Set<Identifier> MAIN_ONLY = Set.of(PostChain.MAIN_TARGET_ID);
	/**
	 * Eight arc steps give nine points per corner and 36 outline points in all. The last point of
	 * one corner joins the first point of the next to form a straight edge.
	 */
	private static final int ARC_STEPS = 8, POINTS_PER_CORNER = ARC_STEPS + 1, EDGE_POINTS = POINTS_PER_CORNER * 4;
	private static final float[] EDGE_X = new float[EDGE_POINTS], EDGE_Y = new float[EDGE_POINTS];

	private BackdropBlur() {}

	static {
		// Point i lies on corner i / 9, at a step of pi/16 from pi + corner * pi/2. Corner 0 runs
		// from (-1,0) to (0,-1), which is top-left with y pointing down. The corners then go
		// top-right, bottom-right and bottom-left, the same order buildVertices uses to pick each
		// corner centre.
		for (int i = 0; i < EDGE_POINTS; i++) {
			double angle = Math.PI + (i / POINTS_PER_CORNER) * Math.PI / 2
					+ (i % POINTS_PER_CORNER) * Math.PI / 2 / ARC_STEPS;
			EDGE_X[i] = (float) Math.cos(angle);
			EDGE_Y[i] = (float) Math.sin(angle);
		}
	}

	public static void beginFrame() { requested = captured = false; POOL.endFrame(); }
	public static boolean available() { return !failed && Minecraft.getInstance().level != null && Interface.blur() > 0; }

	/**
	 * Keeps the shared target at the main target's size and colour format. On a resize the old
	 * buffers are destroyed and the pool is cleared, so no scratch target of the old size is
	 * reused. Returns false when blur is off or the main target has no area.
	 */
	private static boolean ensureTarget() {
		var mc = Minecraft.getInstance();
		if (!available()) return false;
		var source = mc.gameRenderer.mainRenderTarget();
		if (source.width <= 0 || source.height <= 0) return false;
		if (blurred == null || blurred.width != source.width || blurred.height != source.height) {
			if (blurred != null) blurred.destroyBuffers();
			POOL.clear();
			blurred = new TextureTarget("Goon shared HUD blur", source.width, source.height, source.getColorTexture().getFormat(), null);
		}
		return true;
	}

	/**
	 * Runs at most once per frame, and only after draw has queued a panel. The copy and the blur
	 * fill the texture that the queued panels sample, so the blur shows whatever the main target
	 * holds at the moment of the call.
	 */
	public static void capture() {
		if (!requested || captured || blurred == null || failed) return;
		captured = true;
		var mc = Minecraft.getInstance();
		try {
			blurred.copyColorFrom(mc.gameRenderer.mainRenderTarget());
			var chain = mc.getShaderManager().getPostChain(CHAINS[Math.clamp(Interface.blur(), 1, 10) - 1], MAIN_ONLY);
			if (chain == null) throw new IllegalStateException("HUD blur post effect unavailable");
			chain.process(blurred, POOL);
			if (++frames == 1 && Boolean.getBoolean("zalvidor.menuPreview"))
				Goon.LOGGER.info("HUD backdrop blur active: shared {}x{} target", blurred.width, blurred.height);
		} catch (RuntimeException error) {
			// After a failure, available returns false, so every later draw returns early and no
			// panel is queued.
			failed = true;
			Goon.LOGGER.error("HUD blur disabled after a render failure; using panel tint", error);
		}
	}

	/**
	 * Uses the same radius for the top and bottom corners.
	 */
	public static void draw(GuiGraphicsExtractor g, float x, float y, float w, float h, float radius, float alpha) {
		draw(g, x, y, w, h, radius, radius, alpha);
	}

	public static void draw(GuiGraphicsExtractor g, float x, float y, float w, float h,
			float radiusTop, float radiusBottom, float alpha) {
		if (alpha <= .001f || w <= 0 || h <= 0 || !ensureTarget()) return;
		var r = Px.rect(g, x, y, x + w, y + h);
		// Radii are clamped to half the shorter side: a 40x20 pixel panel asked for radius 15 gets
		// 10.
		float max = Math.min(r[2] - r[0], r[3] - r[1]) / 2f;
		float rt = Math.max(0, Math.min(Px.length(g, radiusTop), max));
		float rb = Math.max(0, Math.min(Px.length(g, radiusBottom), max));
		if (r[2] <= r[0] || r[3] <= r[1]) return;
		// requested is set even when the scissor later hides the panel, so capture still runs.
		requested = true;
		regions++;
		Px.begin(g);
		var pose = new Matrix3x2f(g.pose());
		var clip = g.scissorStack.peek();
		// The screen area is the posed rectangle cut by the current scissor. When the two do not
		// overlap, the intersection is null and nothing is queued.
		var bounds = new ScreenRectangle(r[0], r[1], r[2] - r[0], r[3] - r[1]).transformMaxBounds(pose);
		if (clip != null) bounds = bounds.intersection(clip);
		if (bounds != null) g.guiRenderState.addGuiElement(new Panel(pose, r[0], r[1], r[2], r[3],
				rt, rb, Math.min(1, alpha), blurred.width, blurred.height,
				TextureSetup.singleTexture(blurred.getColorTextureView(),
						RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)), clip, bounds));
		Px.end(g);
	}

	private record Panel(Matrix3x2f pose, float left, float top, float right, float bottom,
			float radiusTop, float radiusBottom, float opacity, int textureWidth, int textureHeight,
			TextureSetup textureSetup, ScreenRectangle scissorArea, ScreenRectangle bounds) implements GuiElementRenderState {
		@Override public RenderPipeline pipeline() { return RenderPipelines.GUI_TEXTURED; }

		/**
		 * For each pair of neighbouring outline points (the last pairs with the first), emits
		 * eight vertices, which the quad pipeline reads as two quads. The first is degenerate and
		 * runs from the centre to the inner points, filling the inside at full opacity. The second
		 * runs from the inner points out to the outer points, whose alpha falls to zero. With
		 * radius 6, the top-left point at angle pi has inner x at left + 1 and outer x at left,
		 * which gives a one-pixel soft edge.
		 */
		@Override public void buildVertices(VertexConsumer out) {
			float cx = (left + right) / 2, cy = (top + bottom) / 2;
			// Alpha is the opacity scaled to 0..255 on white, so the blurred texture colour passes
			// through untinted.
			int color = Math.round(255 * opacity) << 24 | 0xFFFFFF;
			for (int i = 0; i < EDGE_POINTS; i++) {
				int j = (i + 1) % EDGE_POINTS;
				int a = i / POINTS_PER_CORNER, b = j / POINTS_PER_CORNER;
				float ar = a < 2 ? radiusTop : radiusBottom, br = b < 2 ? radiusTop : radiusBottom;
				// Corners 0 and 3 are on the left and corners 0 and 1 on the top. Each corner
				// centre sits one radius in from both edges; with radius 0 inner and outer points
				// coincide and no soft edge forms.
				float ax = a == 0 || a == 3 ? left + ar : right - ar;
				float ay = a < 2 ? top + ar : bottom - ar;
				float bx = b == 0 || b == 3 ? left + br : right - br;
				float by = b < 2 ? top + br : bottom - br;
				float ai = Math.max(0, ar - 1), bi = Math.max(0, br - 1);
				float aix = ax + EDGE_X[i] * ai, aiy = ay + EDGE_Y[i] * ai;
				float bix = bx + EDGE_X[j] * bi, biy = by + EDGE_Y[j] * bi;
				vertex(out, cx, cy, color); vertex(out, bix, biy, color); vertex(out, aix, aiy, color);
				vertex(out, cx, cy, color); vertex(out, aix, aiy, color); vertex(out, bix, biy, color);
				vertex(out, bx + EDGE_X[j] * br, by + EDGE_Y[j] * br, 0xFFFFFF);
				vertex(out, ax + EDGE_X[i] * ar, ay + EDGE_Y[i] * ar, 0xFFFFFF);
			}
		}

		private void vertex(VertexConsumer out, float x, float y, int color) {
			// UV divides by the target size, so x and y act as pixels of that target. v is flipped
			// to match the target's bottom-up rows.
			out.addVertexWith2DPose(pose, x, y).setUv(x / textureWidth, 1 - y / textureHeight).setColor(color);
		}
	}

	/**
	 * Frees the shared target and the pool, and logs the frame and region counts when the system
	 * property is set.
	 */
	public static void close() {
		if (blurred != null) { blurred.destroyBuffers(); blurred = null; }
		POOL.close();
		if (Boolean.getBoolean("zalvidor.menuPreview"))
			Goon.LOGGER.info("HUD blur captured {} frames for {} panel regions", frames, regions);
	}
}
