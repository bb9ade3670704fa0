// Stand-in for Xaero's MinimapPipRenderState: the screen area a drawn minimap took.
package xaero.hud.minimap.render;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public record MinimapPipRenderState(ScreenRectangle bounds) {
}
