// Stand-in for net.minecraft.gizmos.GizmoStyle: only the members this project calls.
package net.minecraft.gizmos;

public class GizmoStyle {
}
