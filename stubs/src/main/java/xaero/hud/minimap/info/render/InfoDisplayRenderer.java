// Stand-in for Xaero's InfoDisplayRenderer: draws the text lines under the minimap (XaeroInfoMixin wraps its text calls).
package xaero.hud.minimap.info.render;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class InfoDisplayRenderer {
	/** One line per entry, from (x, y) down. */
	public void render(GuiGraphicsExtractor g, Font font, List<Component> lines, int x, int y) {
		for (Component line : lines) {
			g.text(font, line, x, y, 0xFFFFFFFF, true);
			y += font.lineHeight + 1;
		}
	}
}
