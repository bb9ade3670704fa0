// Stand-in for Xaero's minimap's Fabric client entrypoint: finds its own jar, then draws its HUD modules (the minimap) each frame in a world.
package xaero.minimap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.resources.Identifier;
import xaero.common.HudMod;
import xaero.common.platform.services.FabricPlatformHelper;
import xaero.hud.Hud;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.config.util.MinimapConfigClientUtils;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.render.HudRenderer;
import xaero.hud.render.module.ModuleRenderContext;

public class MinimapFabric implements ClientModInitializer {
	private final HudRenderer renderer = new HudRenderer();
	private final Hud hud = new Hud();

	@Override
	public void onInitializeClient() {
		// Setup here only logs the jar and hooks the HUD draw; Xaero's minimap does far more at
		// start.
		System.out.println("[xaerominimap] mod file " + new FabricPlatformHelper().getModFile("xaerominimap"));
		HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath("xaerominimap", "hud"), this::extract);
	}

	/** The minimap in the top right corner at its automatic size; hidden under F3 and under a screen other than chat, as its options say. */
	private void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		Minecraft mc = Minecraft.getInstance();
		MinimapSession session = BuiltInHudModules.MINIMAP.getCurrentSession();
		session.prePotentialRender();
		if (!session.isActive() || session.getHideMinimapUnderF3() && mc.getDebugOverlay().showDebugScreen()
				|| session.getHideMinimapUnderScreen() && mc.gui.screen() != null && !(mc.gui.screen() instanceof ChatScreen)) return;
		int size = MinimapConfigClientUtils.getAutoMinimapSize(HudMod.INSTANCE.getHudConfigs().getClientConfigManager(), graphics.guiHeight());
		ModuleRenderContext context = new ModuleRenderContext(graphics.guiWidth(), graphics.guiHeight(), mc.getWindow().getGuiScale());
		// The spot is fixed here; Xaero's minimap places the map where its position settings say.
		context.x = graphics.guiWidth() - size - 6;
		context.y = 6;
		context.w = size;
		context.h = size;
		renderer.renderModule(BuiltInHudModules.MINIMAP, hud, context, graphics, deltaTracker.getGameTimeDeltaPartialTick(false));
	}
}
