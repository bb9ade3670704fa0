// Stand-in for net.minecraft.client.gui.GuiGraphicsExtractor: draws the GUI in software into the frame image (a TYPE_INT_ARGB BufferedImage).
package net.minecraft.client.gui;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBufferInt;
import java.awt.image.Kernel;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
	/** GUI elements added here are drawn at once, in the order they come. */
	public final GuiRenderState guiRenderState = new GuiRenderState(this::draw);
	public final ScissorStack scissorStack = new ScissorStack();
	private final Matrix3x2fStack pose = new Matrix3x2fStack(64);
	private final BufferedImage frame;
	private final int[] pixels;
	private final int frameWidth, frameHeight, scale;
	private final TextureManager textures;
	private Graphics2D awt;

	/** Draws over the given frame image; one GUI unit is guiScale pixels. textures may be null (then no texture by id is found). */
	public GuiGraphicsExtractor(BufferedImage frame, int guiScale, TextureManager textures) {
		if (frame.getType() != BufferedImage.TYPE_INT_ARGB) throw new IllegalArgumentException("frame must be TYPE_INT_ARGB");
		this.frame = frame;
		this.pixels = ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();
		this.frameWidth = frame.getWidth();
		this.frameHeight = frame.getHeight();
		this.scale = Math.max(1, guiScale);
		this.textures = textures;
	}

	/** Releases the AWT graphics used for text; call when the frame is drawn. */
	public void close() {
		if (awt != null) awt.dispose();
		awt = null;
	}

	public int guiWidth() { return (int) Math.ceil(frameWidth / (double) scale); }
	public int guiHeight() { return (int) Math.ceil(frameHeight / (double) scale); }
	public Matrix3x2fStack pose() { return pose; }

	/** Blurs what is drawn so far: a box blur of the given radius in pixels, across then down. */
	public void blurBeforeThisStratum(int radius) {
		// Each call blurs the frame again; Minecraft throws an IllegalStateException when the GUI
		// blurs more than once in one frame.
		float[] kernel = new float[2 * radius + 1];
		java.util.Arrays.fill(kernel, 1f / kernel.length);
		BufferedImage across = new ConvolveOp(new Kernel(kernel.length, 1, kernel), ConvolveOp.EDGE_NO_OP, null).filter(frame, null);
		new ConvolveOp(new Kernel(1, kernel.length, kernel), ConvolveOp.EDGE_NO_OP, null).filter(across, frame);
	}

	// ---- rectangles ----

	public void fill(int x0, int y0, int x1, int y1, int color) { fillGradient(x0, y0, x1, y1, color, color); }

	/**
	 * The pipeline is ignored and the fill is a plain source-over blend, where Minecraft draws
	 * with the given pipeline's own blend and shader.
	 */
	public void fill(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int color) { fill(x0, y0, x1, y1, color); }

	public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
		if (x1 < x0) { int t = x0; x0 = x1; x1 = t; }
		if (y1 < y0) { int t = y0; y0 = y1; y1 = t; }
		quad(null, false, x0, y0, x1, y1, 0, 0, 0, 0, top, bottom);
	}

	/** A one-unit outline just inside the box. */
	public void outline(int x, int y, int width, int height, int color) {
		fill(x, y, x + width, y + 1, color);
		fill(x, y + height - 1, x + width, y + height, color);
		fill(x, y + 1, x + 1, y + height - 1, color);
		fill(x + width - 1, y + 1, x + width, y + height - 1, color);
	}

	// ---- scissor ----

	public void enableScissor(int x0, int y0, int x1, int y1) {
		scissorStack.push(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose));
	}

	public void disableScissor() { scissorStack.pop(); }

	// ---- textures and sprites ----

	/** Draws the region (u, v, uWidth, vHeight) of the texture (textureWidth x textureHeight) registered as id into width x height. */
	public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int width, int height,
			int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
		AbstractTexture texture = textures == null ? null : textures.getTexture(id);
		// An id with no texture draws nothing here; Minecraft's TextureManager loads a texture on
		// first use and falls back to its missing-texture pattern.
		if (texture == null || texture.getTexture() == null) return;
		quad(texture.getTexture(), texture.getSampler() != null && texture.getSampler().linear(), x, y, x + width, y + height,
				u / textureWidth, v / textureHeight, (u + uWidth) / textureWidth, (v + vHeight) / textureHeight, color, color);
	}

	public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int width, int height,
			int uWidth, int vHeight, int textureWidth, int textureHeight) {
		blit(pipeline, id, x, y, u, v, width, height, uWidth, vHeight, textureWidth, textureHeight, 0xFFFFFFFF);
	}

	/** A sprite: the whole texture registered under its id; without one (no atlases here) nothing is drawn. */
	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
		blit(pipeline, sprite, x, y, 0, 0, width, height, 1, 1, 1, 1, color);
	}

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
		blitSprite(pipeline, sprite, x, y, width, height, 0xFFFFFFFF);
	}

	// ---- items (no item models here: a plain placeholder square) ----

	public void item(ItemStack stack, int x, int y) {
		if (stack == null || stack.isEmpty()) return;
		fill(x + 2, y + 2, x + 14, y + 14, 0xFF6E6E78);
		outline(x + 2, y + 2, 12, 12, 0xFFB4B4C0);
	}

	/** The stack size in the slot's lower right corner, when above one. */
	public void itemDecorations(Font font, ItemStack stack, int x, int y) {
		// Only the count is drawn; Minecraft also draws the durability bar and the cooldown
		// overlay here.
		if (stack == null || stack.getCount() <= 1) return;
		String count = String.valueOf(stack.getCount());
		text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
	}

	// ---- text (AWT) ----

	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		if (text == null || text.isEmpty() || color >>> 24 == 0) return;
		Graphics2D g = graphics();
		if (shadow) drawString(g, font, text, x + 1, y + 1, (color & 0xFF000000) | (color >> 2 & 0x3F3F3F));
		drawString(g, font, text, x, y, color);
	}

	public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }
	/**
	 * Only the plain string is drawn, so a component's own colours and styles are lost, where
	 * Minecraft renders each styled part as styled.
	 */
	public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, Font.plain(text), x, y, color, shadow); }
	public void text(Font font, Component text, int x, int y, int color) { text(font, Font.plain(text), x, y, color, true); }
	public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color, true); }
	public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, Font.plain(text), x, y, color); }

	private void drawString(Graphics2D g, Font font, String text, int x, int y, int color) {
		Matrix3x2f m = pose;
		AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
		at.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
		g.setTransform(new AffineTransform());
		ScreenRectangle clip = scissorStack.peek();
		if (clip == null) g.setClip(null);
		else g.setClip(clip.x() * scale, clip.y() * scale, clip.width() * scale, clip.height() * scale);
		g.setTransform(at);
		g.setFont(font.awt);
		g.setColor(new Color(color, true));
		g.drawString(text, (float) x, y + Font.BASELINE);
	}

	private Graphics2D graphics() {
		if (awt == null) {
			awt = frame.createGraphics();
			awt.setComposite(AlphaComposite.SrcOver);
			awt.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			awt.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			awt.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		return awt;
	}

	// ---- software rasteriser ----

	/** An axis-aligned quad in the current pose and scissor, colour top to bottom. */
	private void quad(GpuTexture texture, boolean linear, float x0, float y0, float x1, float y1,
			float u0, float v0, float u1, float v1, int top, int bottom) {
		if (((top | bottom) >>> 24) == 0 || x1 <= x0 || y1 <= y0) return;
		Vertices out = new Vertices();
		out.addVertexWith2DPose(pose, x0, y0).setUv(u0, v0).setColor(top);
		out.addVertexWith2DPose(pose, x0, y1).setUv(u0, v1).setColor(bottom);
		out.addVertexWith2DPose(pose, x1, y1).setUv(u1, v1).setColor(bottom);
		out.addVertexWith2DPose(pose, x1, y0).setUv(u1, v0).setColor(top);
		raster(out, texture, linear, scissorStack.peek());
	}

	private void draw(GuiElementRenderState element) {
		TextureSetup setup = element.textureSetup();
		GpuTexture texture = setup == null || setup.texure0() == null ? null : setup.texure0().texture();
		if (texture != null && (texture.isClosed() || texture.image == null)) return;
		boolean linear = setup != null && setup.sampler0() != null && setup.sampler0().linear();
		Vertices out = new Vertices();
		element.buildVertices(out);
		raster(out, texture, linear, element.scissorArea());
	}

	private void raster(Vertices v, GpuTexture texture, boolean linear, ScreenRectangle scissor) {
		int cx0 = 0, cy0 = 0, cx1 = frameWidth, cy1 = frameHeight;
		if (scissor != null) {
			cx0 = Math.max(cx0, scissor.x() * scale); cy0 = Math.max(cy0, scissor.y() * scale);
			cx1 = Math.min(cx1, scissor.right() * scale); cy1 = Math.min(cy1, scissor.bottom() * scale);
		}
		if (cx0 >= cx1 || cy0 >= cy1) return;
		Sampler sampler = texture == null ? null : new Sampler(texture, linear);
		for (int q = 0; q + 3 < v.count; q += 4) {
			triangle(v, q, q + 1, q + 2, sampler, cx0, cy0, cx1, cy1);
			triangle(v, q, q + 2, q + 3, sampler, cx0, cy0, cx1, cy1);
		}
	}

	/** Fills one triangle (vertex indices a, b, c) with the top-left rule, interpolating uv and colour. */
	private void triangle(Vertices v, int a, int b, int c, Sampler sampler, int cx0, int cy0, int cx1, int cy1) {
		float[] d = v.data;
		float ax = d[a * 8] * scale, ay = d[a * 8 + 1] * scale;
		float bx = d[b * 8] * scale, by = d[b * 8 + 1] * scale;
		float cx = d[c * 8] * scale, cy = d[c * 8 + 1] * scale;
		float area = (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
		if (Math.abs(area) < 1e-6f) return;
		if (area < 0) {
			int t = b; b = c; c = t;
			float tx = bx, ty = by; bx = cx; by = cy; cx = tx; cy = ty;
			area = -area;
		}
		int minX = Math.max(cx0, (int) Math.floor(Math.min(ax, Math.min(bx, cx)))), maxX = Math.min(cx1 - 1, (int) Math.ceil(Math.max(ax, Math.max(bx, cx))));
		int minY = Math.max(cy0, (int) Math.floor(Math.min(ay, Math.min(by, cy)))), maxY = Math.min(cy1 - 1, (int) Math.ceil(Math.max(ay, Math.max(by, cy))));
		boolean tlA = topLeft(bx, by, cx, cy), tlB = topLeft(cx, cy, ax, ay), tlC = topLeft(ax, ay, bx, by);
		int ia = a * 8, ib = b * 8, ic = c * 8;
		for (int py = minY; py <= maxY; py++) {
			float sy = py + .5f;
			for (int px = minX; px <= maxX; px++) {
				float sx = px + .5f;
				float wa = (cx - bx) * (sy - by) - (cy - by) * (sx - bx);
				float wb = (ax - cx) * (sy - cy) - (ay - cy) * (sx - cx);
				float wc = (bx - ax) * (sy - ay) - (by - ay) * (sx - ax);
				if (wa < 0 || wb < 0 || wc < 0 || wa == 0 && !tlA || wb == 0 && !tlB || wc == 0 && !tlC) continue;
				wa /= area; wb /= area; wc /= area;
				float ca = d[ia + 4] * wa + d[ib + 4] * wb + d[ic + 4] * wc;
				float cr = d[ia + 5] * wa + d[ib + 5] * wb + d[ic + 5] * wc;
				float cg = d[ia + 6] * wa + d[ib + 6] * wb + d[ic + 6] * wc;
				float cb = d[ia + 7] * wa + d[ib + 7] * wb + d[ic + 7] * wc;
				if (sampler != null) {
					int t = sampler.sample(d[ia + 2] * wa + d[ib + 2] * wb + d[ic + 2] * wc, d[ia + 3] * wa + d[ib + 3] * wb + d[ic + 3] * wc);
					ca *= (t >>> 24) / 255f; cr *= (t >> 16 & 0xFF) / 255f; cg *= (t >> 8 & 0xFF) / 255f; cb *= (t & 0xFF) / 255f;
				}
				blend(py * frameWidth + px, ca, cr, cg, cb);
			}
		}
	}

	/** With the triangle wound so its area is positive (y down), an edge owns its pixels if it is a top or a left edge. */
	private static boolean topLeft(float x0, float y0, float x1, float y1) { return y0 == y1 ? x1 > x0 : y1 < y0; }

	/** Source-over of a colour (alpha and channels 0..1) onto the non-premultiplied frame pixel. */
	private void blend(int index, float sa, float sr, float sg, float sb) {
		if (sa <= 0f) return;
		if (sa > 1f) sa = 1f;
		int dst = pixels[index];
		float da = (dst >>> 24) / 255f, keep = da * (1f - sa), oa = sa + keep;
		float r = (sr * sa + (dst >> 16 & 0xFF) / 255f * keep) / oa;
		float g = (sg * sa + (dst >> 8 & 0xFF) / 255f * keep) / oa;
		float b = (sb * sa + (dst & 0xFF) / 255f * keep) / oa;
		pixels[index] = channel(oa) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
	}

	private static int channel(float f) { return Math.max(0, Math.min(255, Math.round(f * 255f))); }

	/** Collects vertices: x, y (GUI units, after the pose), u, v, a, r, g, b (0..1). */
	private static final class Vertices implements VertexConsumer {
		float[] data = new float[64];
		int count;
		private final Vector2f tmp = new Vector2f();

		@Override public VertexConsumer addVertexWith2DPose(Matrix3x2f pose, float x, float y) {
			if ((count + 1) * 8 > data.length) data = java.util.Arrays.copyOf(data, data.length * 2);
			pose.transformPosition(x, y, tmp);
			int i = count++ * 8;
			data[i] = tmp.x; data[i + 1] = tmp.y; data[i + 4] = 1f; data[i + 5] = 1f; data[i + 6] = 1f; data[i + 7] = 1f;
			return this;
		}

		@Override public VertexConsumer setUv(float u, float v) {
			int i = (count - 1) * 8;
			data[i + 2] = u; data[i + 3] = v;
			return this;
		}

		@Override public VertexConsumer setColor(int argb) {
			int i = (count - 1) * 8;
			data[i + 4] = (argb >>> 24) / 255f; data[i + 5] = (argb >> 16 & 0xFF) / 255f;
			data[i + 6] = (argb >> 8 & 0xFF) / 255f; data[i + 7] = (argb & 0xFF) / 255f;
			return this;
		}
	}

	/** Reads ARGB texels with clamped edges, nearest or bilinear. */
	private static final class Sampler {
		private final BufferedImage image;
		private final int[] texels;
		private final int w, h;
		private final boolean linear, flipV;

		Sampler(GpuTexture texture, boolean linear) {
			this.image = texture.image;
			this.w = image.getWidth();
			this.h = image.getHeight();
			this.texels = image.getType() == BufferedImage.TYPE_INT_ARGB ? ((DataBufferInt) image.getRaster().getDataBuffer()).getData() : null;
			this.linear = linear;
			this.flipV = texture.flipV;
		}

		private int at(int x, int y) {
			x = Math.max(0, Math.min(w - 1, x));
			y = Math.max(0, Math.min(h - 1, y));
			return texels != null ? texels[y * w + x] : image.getRGB(x, y);
		}

		int sample(float u, float v) {
			if (flipV) v = 1f - v;
			float fx = u * w, fy = v * h;
			if (!linear) return at((int) Math.floor(fx), (int) Math.floor(fy));
			fx -= .5f; fy -= .5f;
			int x0 = (int) Math.floor(fx), y0 = (int) Math.floor(fy);
			float tx = fx - x0, ty = fy - y0;
			int p00 = at(x0, y0), p10 = at(x0 + 1, y0), p01 = at(x0, y0 + 1), p11 = at(x0 + 1, y0 + 1);
			int out = 0;
			for (int shift = 0; shift < 32; shift += 8) {
				float top = (p00 >>> shift & 0xFF) * (1 - tx) + (p10 >>> shift & 0xFF) * tx;
				float bottom = (p01 >>> shift & 0xFF) * (1 - tx) + (p11 >>> shift & 0xFF) * tx;
				out |= Math.round(top * (1 - ty) + bottom * ty) << shift;
			}
			return out;
		}
	}

	/** The scissor rectangles in GUI units (after the pose), each cut to the one below it. */
	public static final class ScissorStack {
		private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

		public ScreenRectangle push(ScreenRectangle rect) {
			ScreenRectangle top = stack.peekLast();
			if (top != null) {
				ScreenRectangle cut = rect.intersection(top);
				rect = cut == null ? ScreenRectangle.empty() : cut;
			}
			stack.addLast(rect);
			return rect;
		}

		public ScreenRectangle pop() {
			if (stack.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
			stack.removeLast();
			return stack.peekLast();
		}

		/** The active scissor, or null when none is. */
		public ScreenRectangle peek() { return stack.peekLast(); }
	}
}
