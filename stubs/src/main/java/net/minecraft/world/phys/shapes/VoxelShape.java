// Stand-in for net.minecraft.world.phys.shapes.VoxelShape: only the members this project calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
	private final List<AABB> boxes;

	VoxelShape(List<AABB> boxes) {
		this.boxes = boxes;
	}

	public boolean isEmpty() { return boxes.isEmpty(); }
	/**
	 * This returns the stored list itself, whereas Minecraft's toAabbs builds a new list on each
	 * call.
	 */
	public List<AABB> toAabbs() { return boxes; }

	public AABB bounds() {
		if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
		AABB b = boxes.getFirst();
		for (AABB o : boxes) b = new AABB(Math.min(b.minX, o.minX), Math.min(b.minY, o.minY), Math.min(b.minZ, o.minZ), Math.max(b.maxX, o.maxX), Math.max(b.maxY, o.maxY), Math.max(b.maxZ, o.maxZ));
		return b;
	}

	public double max(Direction.Axis axis) {
		if (isEmpty()) return Double.NEGATIVE_INFINITY;
		AABB b = bounds();
		return axis == Direction.Axis.X ? b.maxX : axis == Direction.Axis.Y ? b.maxY : b.maxZ;
	}
}
