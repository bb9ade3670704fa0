// Stand-in for Xaero's BuiltInHudModules: the minimap HUD module.
package xaero.hud.minimap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;
import xaero.common.gui.GuiMinimapSettings;
import xaero.hud.minimap.info.render.InfoDisplayRenderer;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.render.MinimapPipRenderState;
import xaero.hud.module.HudModule;

public final class BuiltInHudModules {
	private BuiltInHudModules() {
	}

	/** Draws the map as a plain dark square with a light frame, records where it went, and writes the player's coordinates under it. */
	public static final HudModule<MinimapSession> MINIMAP = new HudModule<>("minimap", MinimapSession::new, (session, context, g, partialTick) -> {
		int x = context.x, y = context.y, w = context.w, h = context.h;
		g.fill(x, y, x + w, y + h, 0xFFB8B8B8);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF202A20);
		session.getProcessor().drawn(new MinimapPipRenderState(new ScreenRectangle(x, y, w, h)));
		Minecraft mc = Minecraft.getInstance();
		if (mc.player != null)
			new InfoDisplayRenderer().render(g, mc.font, List.of(Component.literal(mc.player.getBlockX() + ", " + mc.player.getBlockY() + ", " + mc.player.getBlockZ())), x, y + h + 2);
	}, GuiMinimapSettings::new);
}
