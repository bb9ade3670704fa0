// Stand-in for xaero.hud.module.HudModule: only the members this project calls.
package xaero.hud.module;

public class HudModule {
}
