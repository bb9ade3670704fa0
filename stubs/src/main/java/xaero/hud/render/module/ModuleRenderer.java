// Stand-in for Xaero's ModuleRenderer: draws one HUD module's session into a render context.
package xaero.hud.render.module;

import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface ModuleRenderer<S> {
	void render(S session, ModuleRenderContext context, GuiGraphicsExtractor graphics, float partialTick);
}
