// Stand-in for net.minecraft.gizmos.TextGizmo: only the members this project calls.
package net.minecraft.gizmos;

import net.minecraft.world.phys.Vec3;

public record TextGizmo(String text, Vec3 pos, Style style) {
	public record Style(int color, boolean centered, float scale) {
		public static Style forColorAndCentered(int color) { return new Style(color, true, 1f); }
		public Style withScale(float scale) { return new Style(color, centered, scale); }
	}
}
