// Stand-in for xaero.hud.minimap.render.MinimapPipRenderState: only the members this project calls.
package xaero.hud.minimap.render;

public class MinimapPipRenderState {
}
