// Stand-in for net.minecraft.network.chat.FontDescription: only the members this project calls.
package net.minecraft.network.chat;

public class FontDescription {
}
