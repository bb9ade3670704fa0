// Stand-in for net.minecraft.gizmos.TextGizmo: only the members this project calls.
package net.minecraft.gizmos;

public class TextGizmo {
}
