/*
 * Draws text from bundled TrueType fonts by rasterising each weight and pixel size into a white,
 * alpha-only texture atlas, then drawing one textured quad per glyph. Advances are measured once
 * at 64 px and scaled, so width and drawing agree at any size. Characters outside the built-in set
 * are collected as they are drawn, and each new one bumps a version that makes every cached atlas
 * rebuild on its next use. Atlases live in a 48-entry LRU map. Replaced or evicted ones are
 * released only at the next beginFrame, so textures used by this frame's queued render states stay
 * alive.
 */
package dev.zalvidor.client.gui.render;

import com.mojang.blaze3d.platform.NativeImage;

import dev.zalvidor.Goon;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class GoonFont {
	public enum Weight {
		REGULAR("inter-regular.ttf"), MEDIUM("inter-medium.ttf"), BOLD("inter-bold.ttf"),
		ROUNDED("comfortaa.ttf"), ONEST("onest-regular.ttf"), ONEST_MEDIUM("onest-medium.ttf"),
		ICONS_NUR("iconsnur.ttf"), ICONS("icons.ttf");
		private final String file;
		Weight(String file) { this.file = file; }
	}

	/**
	 * This is the fraction of the size from the top of the text down to its baseline; the baseline
	 * goes at y + size * 0.82.
	 */
	private static final float ASCENT = 0.82f;
	/**
	 * Advances are measured at this size and scaled by size / 64.
	 */
	private static final int REFERENCE_SIZE = 64;
	/**
	 * Holds printable ASCII 32..126, Latin-1 160..255 and a few symbols; every atlas contains
	 * these.
	 */
	private static final String BASE_CHARS;
	static {
		StringBuilder chars = new StringBuilder();
		for (char c = 32; c < 127; c++) chars.append(c);
		for (char c = 160; c < 256; c++) chars.append(c);
		chars.append("❤⛨↑↗→↘↓↙←↖•×‹›∞–—…™✓✕★⚠←°");
		BASE_CHARS = chars.toString();
	}
	/**
	 * Indexed by char value, so any of the 65536 chars can be tested without boxing.
	 */
	private static final boolean[] BASE_SET = new boolean[65536];
	static { for (int i = 0; i < BASE_CHARS.length(); i++) BASE_SET[BASE_CHARS.charAt(i)] = true; }
	private static final java.awt.Font[] BASE = new java.awt.Font[Weight.values().length];
	private static java.awt.Font fallback;
	/**
	 * Uses antialiasing and fractional metrics with no transform. Measuring and atlas building
	 * share it, so advances and pixel bounds come from the same metrics.
	 */
	private static final java.awt.font.FontRenderContext CONTEXT =
			new java.awt.font.FontRenderContext(null, true, true);
	@SuppressWarnings("unchecked")
	private static final java.util.Map<Integer, Float>[] REFERENCE_ADVANCE =
			new java.util.Map[Weight.values().length];
	/**
	 * Caches advances for chars below 256, where NaN means not yet measured; higher chars go to
	 * the per-weight maps above.
	 */
	private static final float[][] ADVANCE_LOW = new float[Weight.values().length][256];
	static {
		for (int i = 0; i < REFERENCE_ADVANCE.length; i++) {
			REFERENCE_ADVANCE[i] = new java.util.HashMap<>();
			java.util.Arrays.fill(ADVANCE_LOW[i], Float.NaN);
		}
	}

	// Set of extra characters (unicode beyond base). If a character needed is extra, a new atlas is built.
	private static final java.util.Set<Character> EXTRA = new java.util.LinkedHashSet<>();
	/**
	 * Bumped whenever EXTRA gains a character. An atlas built at an older version is rebuilt the
	 * next time it is asked for.
	 */
	private static int extraVersion;
	// Limit cached atlas variants. Evicted atlases are released on the next
	// frame, after this frame's render states have been consumed.
	private static final int MAX_ATLASES = 48;
	/**
	 * Access order makes iteration start at the least recently used atlas, which is the one trim
	 * evicts.
	 */
	private static final java.util.Map<Integer, Atlas> ATLASES = new java.util.LinkedHashMap<>(16, .75f, true);
	private static final java.util.List<Atlas> RETIRED = new java.util.ArrayList<>();
	/**
	 * Makes every texture id unique, so a rebuilt atlas never reuses the id of one still waiting
	 * in RETIRED.
	 */
	private static int nextTextureId;

	private GoonFont() {}

	/**
	 * Releases the textures of atlases replaced or evicted since the last call.
	 */
	public static void beginFrame() { RETIRED.forEach(Atlas::close); RETIRED.clear(); }

	/**
	 * Sums the 64 px advances and scales the total: two chars of 30 and 34 at size 8 give 64 * 8 /
	 * 64 = 8. The result is in the caller's units and ignores the pose.
	 */
	public static float width(String text, float size, Weight weight) {
		float total = 0;
		for (int i = 0; i < text.length(); i++) total += advance(text.charAt(i), weight);
		return total * size / REFERENCE_SIZE;
	}

	public static void draw(GuiGraphicsExtractor g, String text, float x, float y, float size, Weight weight, int color, boolean shadow) {
		if (text.isEmpty() || color >>> 24 == 0) return;
		var stack = g.pose();
		int s = Px.guiScale();
		// Gives framebuffer pixels per text unit, taken from the pose's x scale alone. With scale
		// 1 and GUI scale 2, size 9 becomes an 18 px atlas; the atlas size never drops below 4 px.
		float unit = stack.m00 * s;
		int pixelSize = Math.max(4, Math.round(size * unit));
		var atlas = atlas(weight, pixelSize, text);
		// Origin and baseline are moved into framebuffer pixels here because the pose is then
		// reset to identity and scaled by 1/s before drawing.
		float originX = (stack.m00 * x + stack.m20) * s;
		float baseline = (stack.m11 * (y + size * ASCENT) + stack.m21) * s;
		float advanceScale = (size * unit) / REFERENCE_SIZE;
		g.pose().pushMatrix(); g.pose().identity(); g.pose().scale(1f / s, 1f / s);
		if (shadow) {
			// The shadow is black at 55% of the text alpha, offset by about a third of a unit (1
			// px at unit 2, 2 px at unit 6). It is drawn first so the text covers it.
			int offset = Math.max(1, Math.round(unit / 3));
			int shadowAlpha = (int) ((color >>> 24) * 0.55f);
			int shadowColor = shadowAlpha << 24;
			drawRun(g, atlas, text, weight, originX + offset, baseline + offset, advanceScale, shadowColor);
		}
		drawRun(g, atlas, text, weight, originX, baseline, advanceScale, color);
		g.pose().popMatrix();
	}

	public static void drawGradient(GuiGraphicsExtractor g, String text, float x, float y, float size, Weight weight, int top, int bottom) {
		// Skips only when both colours have zero alpha. Equal colours fall back to a plain draw
		// without a shadow.
		if (text.isEmpty() || (top | bottom) >>> 24 == 0) return;
		if (top == bottom) { draw(g, text, x, y, size, weight, top, false); return; }
		var stack = g.pose();
		int s = Px.guiScale();
		float unit = stack.m00 * s;
		int pixelSize = Math.max(4, Math.round(size * unit));
		var atlas = atlas(weight, pixelSize, text);
		float pen = (stack.m00 * x + stack.m20) * s;
		int baselinePx = Math.round((stack.m11 * (y + size * ASCENT) + stack.m21) * s);
		float advanceScale = (size * unit) / REFERENCE_SIZE;
		// Lays out glyphs as drawRun does, but passes both colours to the batch's vertical submit
		// instead of a single colour.
		var batch = new QuadBatch(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			var glyph = atlas.glyphs.get(ch);
			if (glyph != null && glyph.w > 0) {
				int dx = Math.round(pen) + glyph.offsetX, dy = baselinePx + glyph.offsetY;
				batch.add(dx, dy, dx + glyph.w, dy + glyph.h,
						(float) glyph.u / atlas.width, (float) glyph.v / atlas.height,
						(float) (glyph.u + glyph.w) / atlas.width, (float) (glyph.v + glyph.h) / atlas.height);
			}
			pen += advance(ch, weight) * advanceScale;
		}
		g.pose().pushMatrix(); g.pose().identity(); g.pose().scale(1f / s, 1f / s);
		batch.submitVertical(g, atlas.texture, top, bottom);
		g.pose().popMatrix();
	}

	// ---- internals ----

	private record Glyph(int u, int v, int w, int h, int offsetX, int offsetY) {}

	/**
	 * The pen stays fractional while each quad is snapped to whole pixels by rounding, so rounding
	 * errors do not add up along the run. Control chars and blank glyphs draw nothing but still
	 * advance the pen.
	 */
	private static void drawRun(GuiGraphicsExtractor g, Atlas atlas, String text, Weight weight,
			float pen, float baseline, float advanceScale, int color) {
		int baselinePx = Math.round(baseline);
		var batch = new QuadBatch(text.length());
		float invW = 1f / atlas.width, invH = 1f / atlas.height;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			var glyph = atlas.glyphs.get(ch);
			if (glyph != null && glyph.w > 0) {
				int dx = Math.round(pen) + glyph.offsetX, dy = baselinePx + glyph.offsetY;
				batch.add(dx, dy, dx + glyph.w, dy + glyph.h,
						glyph.u * invW, glyph.v * invH,
						(glyph.u + glyph.w) * invW, (glyph.v + glyph.h) * invH);
			}
			pen += advance(ch, weight) * advanceScale;
		}
		batch.submit(g, atlas.texture, color);
	}

	/**
	 * Each weight has two caches, an array for chars below 256 and a map for the rest, so each
	 * char is measured once per weight.
	 */
	private static float advance(char c, Weight weight) {
		if (c < 256) {
			float known = ADVANCE_LOW[weight.ordinal()][c];
			if (!Float.isNaN(known)) return known;
			float measured = measure(c, weight);
			ADVANCE_LOW[weight.ordinal()][c] = measured;
			return measured;
		}
		var cache = REFERENCE_ADVANCE[weight.ordinal()];
		Float cached = cache.get((int) c);
		if (cached != null) return cached;
		float value = measure(c, weight);
		cache.put((int) c, value);
		return value;
	}

	private static float measure(char c, Weight weight) {
		// Measures with the font that will actually draw the char, fallback included, at the 64 px
		// reference size.
		var font = fontFor(c, weight).deriveFont((float) REFERENCE_SIZE);
		return font.createGlyphVector(CONTEXT, String.valueOf(c)).getGlyphMetrics(0).getAdvance();
	}

	/**
	 * Loads each weight once. If loading throws, a system sans-serif (bold for BOLD) is cached in
	 * its place, so the error is logged once per weight. The size 12 does not matter, since
	 * callers derive the size they need.
	 */
	private static java.awt.Font base(Weight weight) {
		var font = BASE[weight.ordinal()];
		if (font == null) {
			try (var in = GoonFont.class.getResourceAsStream("/assets/zalvidor/font/" + weight.file)) {
				font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, in);
			} catch (Exception e) {
				Goon.LOGGER.error("Couldn't load {}, using a system font", weight.file, e);
				font = new java.awt.Font(java.awt.Font.SANS_SERIF,
						weight == Weight.BOLD ? java.awt.Font.BOLD : java.awt.Font.PLAIN, 12);
			}
			BASE[weight.ordinal()] = font;
		}
		return font;
	}

	private static java.awt.Font fontFor(char c, Weight weight) {
		var font = base(weight);
		// Chars the weight cannot show use one shared fallback: a named symbol font if it can show
		// the heart, else the logical Dialog font. Only BOLD gets a bold fallback.
		if (font.canDisplay(c)) return font;
		if (fallback == null) {
			fallback = new java.awt.Font("Segoe UI Symbol", java.awt.Font.PLAIN, 12);
			if (!fallback.canDisplay('❤')) fallback = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
		}
		return weight == Weight.BOLD ? fallback.deriveFont(java.awt.Font.BOLD) : fallback;
	}

	private static Atlas atlas(Weight weight, int pixelSize, String text) {
		// Register any new extra characters (non-base) so they appear in the next atlas built.
		boolean added = false;
		// Base chars and chars below 32 are never added. The version goes up once per call,
		// however many chars are new.
		for (int i = 0; i < text.length(); i++) { char ch = text.charAt(i); if (!BASE_SET[ch] && ch >= 32) { if (EXTRA.add(ch)) added = true; } }
		if (added) extraVersion++;
		// The key packs weight and size, so BOLD at 18 px gives 200018; keys stay distinct while
		// sizes are below 100000.
		int key = weight.ordinal() * 100000 + pixelSize;
		var atlas = ATLASES.get(key);
		// A stale atlas goes to RETIRED instead of being released now, because this frame may
		// still draw with it.
		if (atlas == null || atlas.version != extraVersion) {
			if (atlas != null) RETIRED.add(atlas);
			atlas = build(weight, pixelSize);
			ATLASES.put(key, atlas);
			trim();
		}
		return atlas;
	}

	private static void trim() {
		while (ATLASES.size() > MAX_ATLASES) {
			var eldest = ATLASES.entrySet().iterator().next();
			RETIRED.add(eldest.getValue());
			ATLASES.remove(eldest.getKey());
		}
	}

	/**
	 * Packs glyph cells in rows from left to right, starting a new row when the next cell would
	 * pass the fixed width. The glyphs are then drawn into an image that is copied into a
	 * registered texture.
	 */
	private static Atlas build(Weight weight, int pixelSize) {
		StringBuilder all = new StringBuilder(BASE_CHARS);
		for (char c : EXTRA) all.append(c);
		String chars = all.toString();
		java.util.Map<Character, java.awt.font.GlyphVector> vectors = new java.util.HashMap<>();
		java.util.Map<Character, java.awt.Rectangle> bounds = new java.util.HashMap<>();
		int padding = 1;
		// Width grows with pixel size: 512 up to 24 px, 1024 up to 56 px, 2048 above that.
		int width = pixelSize <= 24 ? 512 : pixelSize <= 56 ? 1024 : 2048;
		int x = 0, y = 0, rowHeight = 0;
		java.util.Map<Character, int[]> cells = new java.util.HashMap<>();
		for (int i = 0; i < chars.length(); i++) {
			char c = chars.charAt(i);
			// Skips duplicates, since the symbol list repeats the left arrow.
			if (vectors.containsKey(c)) continue;
			var font = fontFor(c, weight).deriveFont((float) pixelSize);
			var vector = font.createGlyphVector(CONTEXT, String.valueOf(c));
			var box = vector.getPixelBounds(CONTEXT, 0, 0);
			vectors.put(c, vector); bounds.put(c, box);
			// Glyphs with empty pixel bounds, such as space, get no cell but keep their vector, so
			// they still get a Glyph entry.
			if (box.width <= 0 || box.height <= 0) continue;
			int w = box.width + padding * 2, h = box.height + padding * 2;
			if (x + w > width) { x = 0; y += rowHeight; rowHeight = 0; }
			cells.put(c, new int[]{x, y, w, h});
			x += w; rowHeight = Math.max(rowHeight, h);
		}
		// Height is the smallest power of two at or above the used height, with a minimum of 16:
		// 300 used rows give 512, and exactly 256 gives 256.
		int height = Integer.highestOneBit(Math.max(16, y + rowHeight) - 1) << 1;
		var image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		var g = image.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(java.awt.RenderingHints.KEY_STROKE_CONTROL, java.awt.RenderingHints.VALUE_STROKE_PURE);
		g.setColor(Color.WHITE);
		java.util.Map<Character, Glyph> glyphs = new java.util.HashMap<>();
		for (var entry : vectors.entrySet()) {
			char c = entry.getKey();
			var box = bounds.get(c);
			var cell = cells.get(c);
			if (cell == null) {
				// Blank glyph (e.g. space): nothing is drawn, but the advance is kept.
				glyphs.put(c, new Glyph(0, 0, 0, 0, 0, 0));
				continue;
			}
			// Shifts the glyph so its pixel bounds start just inside the cell. The stored offset
			// box.x - padding puts the cell back in the same place relative to pen and baseline.
			g.drawGlyphVector(entry.getValue(), cell[0] + padding - box.x, cell[1] + padding - box.y);
			glyphs.put(c, new Glyph(cell[0], cell[1], cell[2], cell[3], box.x - padding, box.y - padding));
		}
		g.dispose();
		var pixels = new NativeImage(width, height, false);
		for (int py = 0; py < height; py++)
			for (int px = 0; px < width; px++)
				pixels.setPixel(px, py, (image.getRGB(px, py) >>> 24) << 24 | 0xFFFFFF);
		var id = Goon.id("dynamic/font_" + weight.name().toLowerCase() + "_" + pixelSize + "_" + nextTextureId++);
		var texture = new SmoothTexture(id.toString(), pixels);
		Minecraft.getInstance().getTextureManager().register(id, texture);
		// Records the version at build time so atlas can tell when EXTRA has grown.
		return new Atlas(id, texture, width, height, glyphs, extraVersion);
	}

	private record Atlas(Identifier id, SmoothTexture texture, int width, int height,
			java.util.Map<Character, Glyph> glyphs, int version) {
		/**
		 * Drops the texture from the manager; only beginFrame calls this, and only for retired
		 * atlases.
		 */
		void close() { Minecraft.getInstance().getTextureManager().release(id); }
	}
}
