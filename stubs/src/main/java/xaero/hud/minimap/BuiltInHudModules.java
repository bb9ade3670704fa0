// Stand-in for xaero.hud.minimap.BuiltInHudModules: only the members this project calls.
package xaero.hud.minimap;

public class BuiltInHudModules {
}
