// Stand-in for xaero.hud.render.module.ModuleRenderContext: only the members this project calls.
package xaero.hud.render.module;

public class ModuleRenderContext {
}
