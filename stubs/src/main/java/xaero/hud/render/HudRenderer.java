// Stand-in for Xaero's HudRenderer: draws each HUD module (XaeroHudMixin cancels renderModule for the minimap).
package xaero.hud.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import xaero.hud.Hud;
import xaero.hud.module.HudModule;
import xaero.hud.render.module.ModuleRenderContext;

public class HudRenderer {
	public void renderModule(HudModule<?> module, Hud hud, ModuleRenderContext context, GuiGraphicsExtractor graphics, float partialTick) {
		render(module, context, graphics, partialTick);
	}

	private static <S> void render(HudModule<S> module, ModuleRenderContext context, GuiGraphicsExtractor graphics, float partialTick) {
		S session = module.getCurrentSession();
		if (session != null) module.getRenderer().render(session, context, graphics, partialTick);
	}
}
