// Stand-in for net.minecraft.client.multiplayer.chat.GuiMessageSource: only the members this project calls.
package net.minecraft.client.multiplayer.chat;

public enum GuiMessageSource {
	PLAYER, SYSTEM_SERVER, SYSTEM_CLIENT
}
