// Stand-in for net.minecraft.network.chat.Component: a text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
	/** This part's own text (a translatable part is translated). */
	String contents();

	Style getStyle();

	List<Component> getSiblings();

	/** The whole text, the appended parts included, with no formatting. */
	default String getString() {
		StringBuilder sb = new StringBuilder(contents());
		for (Component sibling : getSiblings()) sb.append(sibling.getString());
		return sb.toString();
	}

	default MutableComponent copy() {
		MutableComponent copy = new MutableComponent(contents(), getStyle());
		for (Component sibling : getSiblings()) copy.append(sibling.copy());
		return copy;
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(text, Style.EMPTY);
	}

	static MutableComponent empty() {
		return literal("");
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(key, args);
	}
}
