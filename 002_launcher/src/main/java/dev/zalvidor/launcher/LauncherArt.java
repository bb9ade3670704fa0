package dev.zalvidor.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

/**
 * Draws the launcher backdrop (atmosphere, particles and terrain silhouettes) into an image
 * of the given size.
 */
final class LauncherArt {

	static final List<String> STYLES = List.of("Horizon", "Contours", "Quiet");

	private LauncherArt() {
	}

	/**
	 * Unknown or null names fall back to the first style, "Horizon".
	 */
	static String style(String name) {
		return STYLES.contains(name) ? name : STYLES.getFirst();
	}

	/** The backdrop image at the given size; drawn on the design grid, scaled to fit. */
	static BufferedImage background(LauncherTheme theme, String style, int w, int h) {
		// The image is opaque, so every pixel must be painted. The first gradient fill covers the
		// whole grid.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		Draw.quality(g);
		int dw = Launcher.WIDTH;
		int dh = Launcher.HEIGHT;
		// All coordinates below are on the 1000x620 design grid. A 2000x1240 image scales by 2 on
		// both axes.
		g.scale(w / (double) dw, h / (double) dh);
		Color base = theme.ground();
		Color accent = theme.color();

		g.setPaint(new GradientPaint(0, 0, Draw.mix(base, accent, 0.19f), dw, dh, Draw.mix(base, Color.BLACK, 0.50f)));
		g.fillRect(0, 0, dw, dh);

		if (style.equals("Horizon")) {
			g.setPaint(new RadialGradientPaint(730, 155, 430, new float[]{0, 1},
				new Color[]{Draw.alpha(new Color(theme.second()), 0.18f), Draw.alpha(accent, 0)}));
			g.fillRect(0, 0, dw, dh);
			// Star field: 60 seeded sparkles in the sky.
			Random random = new java.util.Random(711);
			g.setColor(Draw.alpha(Draw.mix(accent, Color.WHITE, 0.7f), 0.45f));
			for (int i = 0; i < 60; i++) {
				double x = random.nextDouble() * dw;
				// Stars stay in the top 310 design units, above the ridges.
				double y = random.nextDouble() * 310.0;
				double r = 0.6 + random.nextDouble() * 0.7;
				g.fill(new Ellipse2D.Double(x, y, r, r));
			}
			// Moon.
			g.setColor(Draw.alpha(new Color(theme.second()), 0.26f));
			g.fill(new Ellipse2D.Double(763, 101, 75, 75));
			// Far ridge, lighter.
			ridge(g, new double[]{0, 350, 110, 305, 190, 342, 310, 215, 440, 319, 545, 267, 670, 349, 800, 239, 920, 311, dw, 272}, Draw.mix(base, accent, 0.22f));
			// Mid ridge.
			ridge(g, new double[]{0, 430, 145, 342, 285, 433, 400, 367, 528, 411, 688, 313, 797, 378, 912, 352, dw, 404}, Draw.mix(base, accent, 0.10f));
			// Foreground ridge, darkest.
			ridge(g, new double[]{0, 500, 190, 457, 330, 507, 501, 454, 661, 475, 818, 425, dw, 477}, Draw.mix(base, Color.BLACK, 0.24f));
		} else if (style.equals("Contours")) {
			// A topographic field of curving contour lines.
			g.setStroke(new BasicStroke(1f));
			for (int i = 0; i < 25; i++) {
				Path2D.Double path = new Path2D.Double();
				// Lines are spaced 24 units apart starting at y=125. The last one (i=24) starts at
				// y=701, below the 620-unit grid.
				double yy = 125 + i * 24;
				path.moveTo(220, yy);
				path.curveTo(390, yy - 190, 510, yy + 170, 670, yy + 10);
				path.curveTo(840, yy - 130, 890, yy + 90, 1080, yy - 70);
				// The color blends from the accent toward the second color across the 25 lines.
				g.setColor(Draw.alpha(Draw.mix(accent, new Color(theme.second()), i / 25f), 0.13f));
				g.draw(path);
			}
		}
		// "Quiet" adds nothing over the atmosphere.

		// Fade the scene toward the bottom.
		g.setPaint(new GradientPaint(0, 0, Draw.alpha(base, 0.06f), 0, dh, Draw.alpha(base, 0.73f)));
		g.fillRect(0, 0, dw, dh);
		g.dispose();
		return image;
	}

	/**
	 * The points are flat x,y pairs and must have an even length. The shape is closed through the
	 * bottom-right and bottom-left corners, so it fills down to the bottom edge.
	 */
	private static void ridge(java.awt.Graphics2D g, double[] points, Color color) {
		Path2D.Double p = new Path2D.Double();
		p.moveTo(points[0], points[1]);
		for (int i = 2; i < points.length; i += 2) {
			p.lineTo(points[i], points[i + 1]);
		}
		p.lineTo(Launcher.WIDTH, Launcher.HEIGHT);
		p.lineTo(0, Launcher.HEIGHT);
		p.closePath();
		g.setColor(color);
		g.fill(p);
	}

	/** The program icon: the mark drawn on a 64x64 canvas. */
	static BufferedImage icon(Color accent) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = image.createGraphics();
		Draw.quality(g);
		mark(g, 0, 0, 64, accent);
		g.dispose();
		return image;
	}

	/**
	 * The "G" mark, drawn at (x, y) scaled to size.
	 * Lettering is the accent color on a dark rounded tile.
	 */
	static void mark(java.awt.Graphics2D graphics, double x, double y, double size, Color accent) {
		// Works on a copy, so the translate and scale never reach the caller's Graphics. The copy
		// is disposed at the end.
		java.awt.Graphics2D g = (java.awt.Graphics2D) graphics.create();
		g.translate(x, y);
		double s = size / 100.0; // the mark is defined on a 100x100 grid
		// For example, size 64 gives a scale of 0.64, so the 100-unit tile becomes 64 pixels.
		g.scale(s, s);
		g.setPaint(new GradientPaint(0, 0, new Color(0x252C3A), 0, 100, new Color(0x0F1219)));
		g.fill(Draw.round(3, 3, 94, 94, 19));
		g.setColor(new Color(255, 255, 255, 35));
		g.setStroke(new BasicStroke(1f));
		g.draw(Draw.round(3.5, 3.5, 93, 93, 19));
		// "G" glyph outline.
		float[][] points = {{31, 20}, {70, 20}, {80, 30}, {71, 39}, {65, 33}, {36, 33}, {32, 37},
			{32, 64}, {37, 69}, {64, 69}, {68, 65}, {68, 57}, {49, 57}, {49, 45}, {81, 45},
			{81, 70}, {69, 82}, {30, 82}, {19, 71}, {19, 31}};
		java.awt.geom.Path2D.Float p = new java.awt.geom.Path2D.Float();
		p.moveTo(points[0][0], points[0][1]);
		for (int i = 1; i < points.length; i++) {
			p.lineTo(points[i][0], points[i][1]);
		}
		p.closePath();
		g.setColor(accent);
		g.fill(p);
		g.dispose();
	}
}
