// Stand-in for net.minecraft.client.gui.Font: text through an AWT font, measured in GUI units (9 units a line).
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

import net.minecraft.network.chat.Component;

public class Font {
	/** Size in GUI units of the AWT font; the baseline sits BASELINE units below the top. */
	static final float SIZE = 8f, BASELINE = 7f;
	static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);
	public final int lineHeight = 9;
	final java.awt.Font awt;

	public Font() { this(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 1).deriveFont(SIZE)); }

	public Font(java.awt.Font awt) { this.awt = awt; }

	public int width(String text) {
		if (text == null || text.isEmpty()) return 0;
		return (int) Math.ceil(awt.getStringBounds(text, CONTEXT).getWidth());
	}

	/**
	 * Styles are dropped, so bold text measures as plain; Minecraft's font adds width for bold
	 * glyphs.
	 */
	public int width(Component text) { return width(plain(text)); }

	static String plain(Component text) { return text == null ? "" : text.getString(); }
}
