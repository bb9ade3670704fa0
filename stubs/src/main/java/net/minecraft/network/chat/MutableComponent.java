// Stand-in for net.minecraft.network.chat.MutableComponent: a literal or translatable text that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String text;
	private final String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private Style style;

	MutableComponent(String text, Style style) {
		this.text = text;
		this.key = null;
		this.args = new Object[0];
		this.style = style;
	}

	MutableComponent(String key, Object[] args) {
		this.text = null;
		this.key = key;
		this.args = args;
		this.style = Style.EMPTY;
	}

	@Override
	public String contents() {
		if (key == null) return text;
		Object[] shown = new Object[args.length];
		for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
		return Translations.format(Translations.get(key), shown);
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = key == null ? new MutableComponent(text, style) : new MutableComponent(key, args);
		copy.style = style;
		// Siblings are copied deeply here; the game's copy puts the same sibling components into a
		// new list.
		for (Component sibling : siblings) copy.append(sibling.copy());
		return copy;
	}

	public MutableComponent append(Component component) {
		siblings.add(component);
		return this;
	}

	public MutableComponent withStyle(UnaryOperator<Style> change) {
		this.style = change.apply(this.style);
		return this;
	}

	public MutableComponent withStyle(ChatFormatting... formats) {
		for (ChatFormatting format : formats) style = style.applyFormat(format);
		return this;
	}

	@Override
	public String toString() {
		return getString();
	}
}
