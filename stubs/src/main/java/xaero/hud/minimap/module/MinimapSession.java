// Stand-in for xaero.hud.minimap.module.MinimapSession: only the members this project calls.
package xaero.hud.minimap.module;

public class MinimapSession {
}
