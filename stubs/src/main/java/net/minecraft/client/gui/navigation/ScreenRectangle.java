// Stand-in for net.minecraft.client.gui.navigation.ScreenRectangle: a rectangle in GUI units.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public record ScreenRectangle(int x, int y, int width, int height) {
	public static ScreenRectangle empty() { return new ScreenRectangle(0, 0, 0, 0); }

	public int top() { return y; }
	public int right() { return x + width; }
	public int bottom() { return y + height; }

	/** The overlap of both, or null when they do not overlap. */
	public ScreenRectangle intersection(ScreenRectangle o) {
		int l = Math.max(x, o.x), t = Math.max(y, o.y), r = Math.min(right(), o.right()), b = Math.min(bottom(), o.bottom());
		return l < r && t < b ? new ScreenRectangle(l, t, r - l, b - t) : null;
	}

	/** The smallest rectangle holding all four corners after the pose. */
	public ScreenRectangle transformMaxBounds(Matrix3x2f pose) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		Vector2f v = new Vector2f();
		for (int i = 0; i < 4; i++) {
			pose.transformPosition(i % 2 == 0 ? x : right(), i < 2 ? y : bottom(), v);
			minX = Math.min(minX, v.x); minY = Math.min(minY, v.y); maxX = Math.max(maxX, v.x); maxY = Math.max(maxY, v.y);
		}
		int l = (int) Math.floor(minX), t = (int) Math.floor(minY);
		return new ScreenRectangle(l, t, (int) Math.ceil(maxX) - l, (int) Math.ceil(maxY) - t);
	}
}
