// Stand-in for net.minecraft.network.chat.Style: colour, bold/italic/underline and font of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
	public static final Style EMPTY = new Style(null, false, false, false, null);
	private final TextColor color;
	private final boolean bold;
	private final boolean italic;
	private final boolean underlined;
	private final FontDescription font;

	private Style(TextColor color, boolean bold, boolean italic, boolean underlined, FontDescription font) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
		this.font = font;
	}

	public Style withColor(int rgb) {
		return new Style(TextColor.fromRgb(rgb), bold, italic, underlined, font);
	}

	public Style withColor(ChatFormatting format) {
		return format.isColor() ? withColor(format.getColor()) : this;
	}

	public Style withBold(Boolean bold) {
		// Null means false here; the game keeps null as unset, so the value is inherited from the
		// parent style.
		return new Style(color, bold != null && bold, italic, underlined, font);
	}

	public Style withItalic(Boolean italic) {
		return new Style(color, bold, italic != null && italic, underlined, font);
	}

	public Style withUnderlined(Boolean underlined) {
		return new Style(color, bold, italic, underlined != null && underlined, font);
	}

	public Style withFont(FontDescription font) {
		return new Style(color, bold, italic, underlined, font);
	}

	public Style applyFormat(ChatFormatting format) {
		return switch (format) {
			case BOLD -> withBold(true);
			case ITALIC -> withItalic(true);
			case UNDERLINE -> withUnderlined(true);
			case RESET -> EMPTY;
			default -> withColor(format);
		};
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.bold == bold && s.italic == italic
				&& s.underlined == underlined && java.util.Objects.equals(s.font, font);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(color, bold, italic, underlined, font);
	}
}
