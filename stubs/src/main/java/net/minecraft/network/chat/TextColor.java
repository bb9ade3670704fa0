// Stand-in for net.minecraft.network.chat.TextColor: a text's RGB colour.
package net.minecraft.network.chat;

public record TextColor(int value) {
	public static TextColor fromRgb(int rgb) {
		return new TextColor(rgb & 0xFFFFFF);
	}
}
