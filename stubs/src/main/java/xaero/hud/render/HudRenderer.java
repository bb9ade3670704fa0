// Stand-in for xaero.hud.render.HudRenderer: only the members this project calls.
package xaero.hud.render;

public class HudRenderer {
}
