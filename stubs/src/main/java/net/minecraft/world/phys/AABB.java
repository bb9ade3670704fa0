// Stand-in for net.minecraft.world.phys.AABB: only the members this project calls.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
	public final double minX, minY, minZ, maxX, maxY, maxZ;

	public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
		minX = Math.min(x1, x2);
		minY = Math.min(y1, y2);
		minZ = Math.min(z1, z2);
		maxX = Math.max(x1, x2);
		maxY = Math.max(y1, y2);
		maxZ = Math.max(z1, z2);
	}

	public AABB inflate(double d) { return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }
	public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }

	public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }

	public AABB expandTowards(Vec3 v) {
		return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z),
				maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
	}

	public boolean intersects(AABB o) {
		return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
	}

	/** The first point where the segment from..to enters this box (slab method). */
	public Optional<Vec3> clip(Vec3 from, Vec3 to) {
		double t0 = 0, t1 = 1;
		double[] f = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
		double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
		for (int i = 0; i < 3; i++) {
			if (Math.abs(d[i]) < 1e-12) {
				if (f[i] < lo[i] || f[i] > hi[i]) return Optional.empty();
				continue;
			}
			double a = (lo[i] - f[i]) / d[i], b = (hi[i] - f[i]) / d[i];
			t0 = Math.max(t0, Math.min(a, b));
			t1 = Math.min(t1, Math.max(a, b));
			if (t0 > t1) return Optional.empty();
		}
		// A segment that starts inside the box gives back its own start point here, whereas
		// Minecraft's clip returns empty in that case.
		return Optional.of(from.add(d[0] * t0, d[1] * t0, d[2] * t0));
	}
}
