// Stand-in for net.minecraft.world.phys.Vec3: only the members this project calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class Vec3 {
	public static final Vec3 ZERO = new Vec3(0, 0, 0);
	public final double x, y, z;

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static Vec3 atCenterOf(BlockPos p) {
		return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
	}

	public double y() { return y; }
	public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
	public Vec3 add(Vec3 o) { return add(o.x, o.y, o.z); }
	public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
	public Vec3 subtract(Vec3 o) { return subtract(o.x, o.y, o.z); }
	public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
	public Vec3 normalize() { double l = length(); return l < 1e-4 ? ZERO : scale(1 / l); }
	public double lengthSqr() { return x * x + y * y + z * z; }
	public double length() { return Math.sqrt(lengthSqr()); }
	public double distanceToSqr(double ox, double oy, double oz) { double a = x - ox, b = y - oy, c = z - oz; return a * a + b * b + c * c; }
	public double distanceToSqr(Vec3 o) { return distanceToSqr(o.x, o.y, o.z); }
	public double distanceTo(Vec3 o) { return Math.sqrt(distanceToSqr(o)); }

	/**
	 * This compares with ==, so -0.0 equals 0.0 and NaN never matches, whereas Minecraft compares
	 * each coordinate with Double.compare.
	 */
	@Override public boolean equals(Object o) { return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z; }
	@Override public int hashCode() { return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z); }
	@Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
