// Stand-in for net.minecraft.client.renderer.LevelRenderer: only the members this project calls (via Fabric's LevelRenderContext).
package net.minecraft.client.renderer;

import net.minecraft.gizmos.Gizmos;

public class LevelRenderer {
	/** Opens this frame's gizmo collection; closing it ends the collection. */
	public Gizmos.TemporaryCollection collectPerFrameRenderThreadGizmos() {
		return new Gizmos.TemporaryCollection();
	}
}
