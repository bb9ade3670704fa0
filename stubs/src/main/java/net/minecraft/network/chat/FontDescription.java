// Stand-in for net.minecraft.network.chat.FontDescription: which font a text is drawn in.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
	record Resource(Identifier id) implements FontDescription {
	}
}
