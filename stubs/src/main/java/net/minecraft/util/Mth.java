// Stand-in for net.minecraft.util.Mth: the math helpers this project calls.
package net.minecraft.util;

public final class Mth {
	public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

	private Mth() {
	}

	public static int clamp(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	public static double clamp(double value, double min, double max) {
		return value < min ? min : Math.min(value, max);
	}

	public static double atan2(double y, double x) {
		// Exact here; the game's version computes an approximation from lookup tables.
		return Math.atan2(y, x);
	}

	public static float wrapDegrees(float degrees) {
		float d = degrees % 360.0F;
		if (d >= 180.0F) d -= 360.0F;
		if (d < -180.0F) d += 360.0F;
		return d;
	}
}
