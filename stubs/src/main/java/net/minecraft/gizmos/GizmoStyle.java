// Stand-in for net.minecraft.gizmos.GizmoStyle: only the members this project calls.
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float strokeWidth, int fill) {
	public static GizmoStyle stroke(int color, float width) { return new GizmoStyle(color, width, 0); }
	public static GizmoStyle fill(int color) { return new GizmoStyle(0, 0f, color); }
	public static GizmoStyle strokeAndFill(int color, float width, int fill) { return new GizmoStyle(color, width, fill); }
}
