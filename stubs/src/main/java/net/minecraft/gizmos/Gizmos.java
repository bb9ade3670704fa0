// Stand-in for net.minecraft.gizmos.Gizmos: only the members this project calls.
package net.minecraft.gizmos;

public class Gizmos {
}
