// Stand-in for net.minecraft.util.ARGB: packed 0xAARRGGBB colour helpers.
package net.minecraft.util;

public final class ARGB {
	private ARGB() {
	}

	public static int alpha(int color) {
		return color >>> 24;
	}

	public static int red(int color) {
		return color >> 16 & 0xFF;
	}

	public static int green(int color) {
		return color >> 8 & 0xFF;
	}

	public static int blue(int color) {
		return color & 0xFF;
	}

	public static int color(int alpha, int red, int green, int blue) {
		return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
	}

	public static int linearLerp(float t, int from, int to) {
		return color(lerp(t, alpha(from), alpha(to)), lerp(t, red(from), red(to)),
				lerp(t, green(from), green(to)), lerp(t, blue(from), blue(to)));
	}

	/**
	 * Rounds to the nearest value, while the game's lerpInt floors, so a channel can differ by
	 * one.
	 */
	private static int lerp(float t, int a, int b) {
		return Math.round(a + t * (b - a));
	}
}
