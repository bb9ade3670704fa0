/*
 * Static drawing helpers and colour constants for menus laid out on a fixed 676x380 canvas, which
 * screens fit to the window through canvasScale. Surface colours pass through themedSurface so
 * they take on the active theme's base hue while keeping their own alpha. The panel and window
 * helpers switch between a backdrop blur with a light tint and a more opaque fill, depending on
 * the Interface glass and opacity settings. hideHud and restoreHud share one static flag, so they
 * should be called in pairs. navigation and navigationHit derive the same pill geometry from
 * NAV_W, NAV_H and NAV_Y, which keeps the drawn switch and its hit area aligned.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.gui.render.BackdropBlur;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudRenderUtil;
import dev.zalvidor.client.modules.utility.Interface;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The shared glass language: a fixed canvas size and reusable primitives. */
public final class GlassUi {
	/**
	 * Logical canvas size; canvasScale fits this box uniformly into the real window.
	 */
	public static final float CANVAS_W = 676;
	public static final float CANVAS_H = 380;
	public static final int LABEL = 0xFFD4D2DC;
	public static final int MUTED = 0xFFA9A5B2;
	public static final int EDGE = 0x557E7A89;

	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
	/**
	 * True only between a hideHud call that actually toggled the HUD off and the next restoreHud;
	 * it is static, so it is shared across every screen that uses these helpers.
	 */
	private static boolean hidHud;

	public static final int CONTROL = 0x7A13151A;
	public static final int CONTROL_HOVER = 0xA0302731;
	public static final int GLASS_EDGE = 0x34474E5A;
	public static final int RAIL_WASH_TOP = 0x680E0F12;
	public static final int RAIL_WASH_BOTTOM = 0x740C0D10;
	public static final int CONTENT_TOP = 0x820E0F13;
	public static final int CONTENT_BOTTOM = 0x960B0C0F;
	public static final int NAV_TOP = 0xB20A0B0E;
	public static final int NAV_BOTTOM = 0xC409090C;

	private GlassUi() {
	}

	/**
	 * Washes a surface colour with 22% of the active theme's base hue.
	 * Alpha is preserved, so per-preset translucency is kept.
	 */
	public static int themedSurface(int original) {
		// Keeps the original alpha aside, mixes an opaque copy with the theme base at weight 0.22,
		// then puts the original alpha back. For example, 0x820E0F13 keeps alpha 0x82 and only its
		// RGB moves toward the theme.
		int a = original >>> 24;
		int mixed = Ui.lerp(0.22F, original | 0xFF000000, Interface.theme().base());
		return (a << 24) | (mixed & 0xFFFFFF);
	}

	/** Hides the in-game HUD if it is showing, remembering that it did. */
	public static void hideHud(Minecraft mc) {
		// Does nothing with no world loaded, when this class already hid the HUD, or when the
		// player hid it. In that last case the flag stays false, so restoreHud will not unhide a
		// HUD the player chose to hide.
		if (mc.level == null || hidHud || mc.gui.hud.isHidden()) {
			return;
		}
		mc.gui.hud.toggle();
		hidHud = true;
	}

	/** Restores exactly what hideHud changed. */
	public static void restoreHud(Minecraft mc) {
		if (hidHud) {
			// Re-checks isHidden because the HUD may have been shown again in the meantime; a
			// blind toggle would then hide it.
			if (mc.gui.hud.isHidden()) {
				mc.gui.hud.toggle();
			}
			hidHud = false;
		}
	}

	public static float canvasScale(int width, int height) {
		// Uses the smaller of the two ratios so the whole canvas fits. For 1920x1080,
		// 1920/676≈2.840 and 1080/380≈2.842, so the scale is 2.840. The 0.01 floor stops a
		// zero-sized window from giving a zero scale that callers divide by.
		return Math.max(0.01F, Math.min(width / CANVAS_W, height / CANVAS_H));
	}

	public static void panel(GuiGraphicsExtractor g, float x0, float y0, float w, float h, float a) {
		Shapes.shadow(g, x0, y0, x0 + w, y0 + h, 8, 18, 3, 0.30F * a);
		boolean glass = Interface.glassMenu();
		float panelAlpha = Interface.panelOpacity();
		if (glass) {
			BackdropBlur.draw(g, x0, y0, w, h, 8, a);
		}
		// With glass on, a light tint at 26% of panel opacity sits over the blur; without it, a
		// dark fill uses the full panel opacity. For example, at opacity 0.8 and a=1 the alphas
		// are 0.208 and 0.8.
		Shapes.panel(g, x0, y0, x0 + w, y0 + h, 8, Ui.withAlpha(
				glass ? 0xFFB9B4C6 : 0xFF18191C, a * (glass ? 0.26F * panelAlpha : panelAlpha)),
				Ui.withAlpha(0xFFFFFFFF, a * 0.16F));
		// Top highlight band, capped at 46 units or a quarter of the panel height, whichever is
		// smaller.
		Shapes.roundRect(g, x0 + 1, y0 + 1, x0 + w - 1, y0 + Math.min(46, h * 0.25F), 7, Ui.withAlpha(0xFFFFFFFF, a * 0.045F));
	}

	/** Rounded glass window with glow, tinted surface, outline and rim. */
	public static void window(GuiGraphicsExtractor g, float x0, float y0, float w, float h, float a) {
		Shapes.glow(g, x0, y0, x0 + w, y0 + h, 7, 20, 0.37F * a, 0.08F);
		// Blur needs both the glass setting and BackdropBlur.available(); otherwise the window
		// falls back to a heavier tint.
		boolean blurred = Interface.glassMenu() && BackdropBlur.available();
		if (blurred) {
			BackdropBlur.draw(g, x0, y0, w, h, 7, a);
		}
		// Without blur, the tint strength grows with panel opacity: 0.30 at opacity 0 and 0.85 at
		// opacity 1.
		float shade = blurred ? 0.30F : 0.30F + 0.55F * Interface.panelOpacity();
		if (blurred) {
			Shapes.gradientRect(g, x0, y0, x0 + w, y0 + h, 7, 7,
					Ui.withAlpha(0xFFFFFFFF, 0.07F * a), Ui.withAlpha(0xFFFFFFFF, 0.02F * a));
		}
		Shapes.gradientRect(g, x0, y0, x0 + w, y0 + h, 7, 7,
				Ui.withAlpha(themedSurface(0xCD0D0F12), shade * a), Ui.withAlpha(themedSurface(0xCD0B0C0F), shade * a));
		Shapes.outline(g, x0, y0, x0 + w, y0 + h, 7, Ui.withAlpha(GLASS_EDGE, a));
		HudRenderUtil.rim(g, x0, y0, w, h, 7, 0.8F * a);
	}

	public static void card(GuiGraphicsExtractor g, float x0, float y0, float w, float h, boolean selected, float hover) {
		int accent = Ui.accent();
		// A selected card moves 30% of the way toward the accent colour and gets an accent
		// outline. Otherwise hover (0..1) blends between the idle and hovered surfaces.
		Shapes.panel(g, x0, y0, x0 + w, y0 + h, 3, selected
				? Ui.lerp(0.30F, themedSurface(0xF0242227), accent)
				: Ui.lerp(hover, themedSurface(0xE0222026), themedSurface(0xF02C2A31)),
				selected ? Ui.withAlpha(accent, 0.85F) : 0x30FFFFFF);
	}

	public static void text(GuiGraphicsExtractor g, String value, float x, float y, float size, int color, boolean bold) {
		GoonFont.draw(g, value, x, y, size, bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR, color, false);
	}

	public static void line(GuiGraphicsExtractor g, float x0, float y, float w) {
		Shapes.rect(g, x0, y, x0 + w, y + 0.4F, 0x1EFFFFFF);
	}

	/** Draws the shared HUD panel over the given size. */
	public static void hud(GuiGraphicsExtractor g, float w, float h) {
		HudRenderUtil.panel(g, 0, 0, w, h, 3, true, 1.0F);
	}

	/** A rounded clock pill ending at {@code right}; returns its left edge. */
	public static float timePill(GuiGraphicsExtractor g, float right, float top, float a) {
		String time = LocalTime.now().format(CLOCK);
		// Adds 9 units of padding to the text width, 4.5 on each side, which matches the text
		// offset below.
		float width = GoonFont.width(time, 4.6F, GoonFont.Weight.BOLD) + 9;
		Shapes.roundRect(g, right - width, top, right, top + 9.2F, 4.6F, Ui.withAlpha(0xFF1A171C, 0.62F * a));
		GoonFont.draw(g, time, right - width + 4.5F, top + 2.3F, 4.6F,
				GoonFont.Weight.BOLD, Ui.withAlpha(0xFFFFFFFF, 0.92F * a), false);
		return right - width;
	}

	public static final float NAV_W = 69.5F;
	public static final float NAV_H = 12.7F;
	public static final float NAV_Y = 3;

	/** The segmented Modules/Settings switch. {@code lit} is 0 for Modules, 1 for Settings; hover lifts the idle label. */
	public static void navigation(GuiGraphicsExtractor g, float canvasWidth, float lit, float hoverModules, float hoverSettings, float a) {
		// Centres the track horizontally; the clock pill ends 2.5 units left of it.
		float x0 = canvasWidth / 2 - NAV_W / 2;
		float y0 = NAV_Y;
		timePill(g, x0 - 2.5F, y0 + 1.8F, a);
		// Translucent track behind the two segments.
		Shapes.roundRect(g, x0, y0, x0 + NAV_W, y0 + NAV_H, NAV_H / 2, Ui.withAlpha(0xFF241E24, 0.66F * a));
		float inset = 1.4F;
		// Width of one segment inside the inset: (69.5 − 2.8) / 2 = 33.35.
		float half = (NAV_W - inset * 2) / 2;
		// A fractional lit value slides the pill between segments during animation; lit 0.5 places
		// it 16.675 units right of the first segment.
		float pillX = x0 + inset + half * lit;
		Shapes.roundRect(g, pillX, y0 + inset, pillX + half, y0 + NAV_H - inset,
				(NAV_H - inset * 2) / 2, Ui.withAlpha(Ui.accent(), 0.90F * a));
		String[] labels = {"Modules", "Settings"};
		float[] hover = {hoverModules, hoverSettings};
		for (int i = 0; i < 2; i++) {
			float on = i == 0 ? 1 - lit : lit;
			// The active label is full white. An idle label brightens to at most 60% of the way
			// toward white from hover, because max picks the larger of the two.
			int color = Ui.lerp(Math.max(on, hover[i] * 0.6F), 0xFFAFAAB4, 0xFFFFFFFF);
			float labelWidth = GoonFont.width(labels[i], 4.9F, GoonFont.Weight.MEDIUM);
			// Centres each label within its own half.
			GoonFont.draw(g, labels[i], x0 + inset + half * i + (half - labelWidth) / 2, y0 + 3.9F,
					4.9F, GoonFont.Weight.MEDIUM, Ui.withAlpha(color, a), false);
		}
	}

	/** The hit half under the cursor, or -1 off the pill. */
	public static int navigationHit(float canvasWidth, double mx, double my) {
		float x0 = canvasWidth / 2 - NAV_W / 2;
		// The bounds must match navigation's geometry. The split point is the midpoint of the
		// whole pill, not of the inset segments.
		if (my < NAV_Y || my > NAV_Y + NAV_H || mx < x0 || mx > x0 + NAV_W) {
			return -1;
		}
		return mx < x0 + NAV_W / 2 ? 0 : 1;
	}

	/** Small control hints stacked at the bottom-left. */
	public static void hints(GuiGraphicsExtractor g, List<String> lines, float canvasHeight, float a) {
		if (!Interface.hints() || a <= 0.01F) {
			return;
		}
		float lineHeight = 6.8F;
		// Places the first line so the last one lands at canvasHeight − 15. For 3 lines on a 380
		// canvas, the lines sit at 351.4, 358.2 and 365.
		float y = canvasHeight - 15 - (lines.size() - 1) * lineHeight;
		for (String line : lines) {
			GoonFont.draw(g, line, 18, y, 5, GoonFont.Weight.ROUNDED, Ui.withAlpha(0xFFFFFFFF, 0.86F * a), false);
			y += lineHeight;
		}
	}

	/** The hint lines joined into one centered Rounded row. */
	public static void hintsRow(GuiGraphicsExtractor g, List<String> lines, float centerX, float y, float a) {
		if (!Interface.hints() || a <= 0.01F) {
			return;
		}
		String row = String.join("   •   ", lines);
		float width = GoonFont.width(row, 5, GoonFont.Weight.ROUNDED);
		GoonFont.draw(g, row, centerX - width / 2, y, 5, GoonFont.Weight.ROUNDED,
				Ui.withAlpha(0xFFFFFFFF, 0.86F * a), false);
	}

	/** Search field: recessed, magnifier at the right, caret when focused. */
	public static void searchBox(GuiGraphicsExtractor g, float x0, float y0, float w, float h,
			String value, boolean focused, float a) {
		Shapes.panel(g, x0, y0, x0 + w, y0 + h, 2.5F, Ui.withAlpha(themedSurface(0xFF2A272E), 0.90F * a),
				Ui.withAlpha(focused ? Ui.accent() : 0xFFFFFFFF, (focused ? 0.7F : 0.2F) * a));
		boolean empty = value.isEmpty();
		float size = h * 0.62F;
		// An empty value shows the placeholder. Otherwise the text is cut to the width left after
		// the icon square (h) and 6 units of padding.
		String shown = empty ? "Search" : Ui.ellipsize(value, w - h - 6, size, GoonFont.Weight.REGULAR);
		GoonFont.draw(g, shown, x0 + 3, y0 + (h - size) / 2 - 0.2F, size, GoonFont.Weight.REGULAR,
				Ui.withAlpha(empty ? 0xFF8F8A96 : 0xFFFFFFFF, a), false);
		// The caret blinks on and off in 530 ms phases.
		if (focused && System.currentTimeMillis() / 530 % 2 == 0) {
			// The caret sits after the shown, possibly ellipsized, text; with an empty value it
			// sits at the start, ignoring the placeholder's width.
			float caret = x0 + 3 + (empty ? 0 : GoonFont.width(shown, size, GoonFont.Weight.REGULAR)) + 0.5F;
			Shapes.rect(g, caret, y0 + h * 0.2F, caret + 0.4F, y0 + h * 0.8F, Ui.withAlpha(0xFFFFFFFF, a));
		}
		Icons.draw(g, Icons.Icon.SEARCH, x0 + w - h + 1.5F, y0 + 1.5F, h - 3, Ui.withAlpha(0xFF8F8A96, a));
	}
}
