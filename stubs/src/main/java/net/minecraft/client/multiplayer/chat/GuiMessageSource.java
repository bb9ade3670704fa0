// Stand-in for net.minecraft.client.multiplayer.chat.GuiMessageSource: only the members this project calls.
package net.minecraft.client.multiplayer.chat;

public class GuiMessageSource {
}
