// Stand-in for net.minecraft.gizmos.Gizmos: only the members this project calls. Shapes are kept while a collection is open; the level renderer draws them.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
	/** A shape drawn into the world: its kind, its points and its style. */
	public record Shape(String kind, List<Vec3> points, GizmoStyle style, TextGizmo text) {
	}

	private static List<Shape> current;

	private Gizmos() {
	}

	private static void add(Shape shape) {
		if (current != null) current.add(shape);
	}

	public static void line(Vec3 from, Vec3 to, int color, float width) { add(new Shape("line", List.of(from, to), GizmoStyle.stroke(color, width), null)); }
	public static void cuboid(AABB box, GizmoStyle style) { add(new Shape("cuboid", List.of(new Vec3(box.minX, box.minY, box.minZ), new Vec3(box.maxX, box.maxY, box.maxZ)), style, null)); }
	public static void rect(Vec3 a, Vec3 b, Vec3 c, Vec3 d, GizmoStyle style) { add(new Shape("quad", List.of(a, b, c, d), style, null)); }
	/** The face of the box min..max on the given side, as a quad. */
	public static void rect(Vec3 min, Vec3 max, Direction face, GizmoStyle style) {
		double[] lo = {min.x, min.y, min.z}, hi = {max.x, max.y, max.z};
		int[] step = {face.getStepX(), face.getStepY(), face.getStepZ()};
		int flat = step[0] != 0 ? 0 : step[1] != 0 ? 1 : 2, u = (flat + 1) % 3, v = (flat + 2) % 3;
		List<Vec3> corners = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			double[] c = new double[3];
			c[flat] = step[flat] > 0 ? hi[flat] : lo[flat];
			c[u] = i == 1 || i == 2 ? hi[u] : lo[u];
			c[v] = i >= 2 ? hi[v] : lo[v];
			corners.add(new Vec3(c[0], c[1], c[2]));
		}
		add(new Shape("quad", corners, style, null));
	}
	public static void billboardText(String text, Vec3 pos, TextGizmo.Style style) { add(new Shape("text", List.of(pos), null, new TextGizmo(text, pos, style))); }

	/** Collects the shapes drawn until it is closed. */
	public static final class TemporaryCollection implements AutoCloseable {
		private final List<Shape> previous = current;
		private final List<Shape> shapes = new ArrayList<>();

		public TemporaryCollection() {
			current = shapes;
		}

		public List<Shape> shapes() { return shapes; }

		@Override
		public void close() {
			current = previous;
		}
	}
}
