// Stand-in for Xaero's MinimapProcessor: the minimap's per-session state — enlarged or not, and where it was last drawn.
package xaero.common.minimap;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import xaero.hud.minimap.render.MinimapPipRenderState;

public class MinimapProcessor {
	private boolean enlargedMap;
	/**
	 * Never set here, so its getter always gives false; Xaero's minimap sets it when a server
	 * disallows the minimap.
	 */
	private boolean noMinimapMessageReceived;
	private MinimapPipRenderState renderState = new MinimapPipRenderState(new ScreenRectangle(0, 0, 0, 0));
	private MinimapPipRenderState enlargedRenderState = renderState;

	public boolean isEnlargedMap() {
		return enlargedMap;
	}

	public void setEnlargedMap(boolean enlargedMap) {
		this.enlargedMap = enlargedMap;
	}

	/** True once a server said the minimap isn't allowed. */
	public boolean getNoMinimapMessageReceived() {
		return noMinimapMessageReceived;
	}

	public MinimapPipRenderState getRenderState() {
		return renderState;
	}

	public MinimapPipRenderState getEnlargedRenderState() {
		return enlargedRenderState;
	}

	/** Records where the map was drawn in its current mode. */
	public void drawn(MinimapPipRenderState state) {
		if (enlargedMap) enlargedRenderState = state;
		else renderState = state;
	}
}
