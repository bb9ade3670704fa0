// Stand-in for net.minecraft.client.gui.components.EditBox: a one-line text field (typing, Backspace, Delete, Left/Right, Home/End).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Keeps the value and cursor, calls the responder after each change and draws text, hint and
 * caret; there is no selection, unlike Minecraft's box.
 */
public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int cursor;
	private int maxLength = 32;
	private boolean bordered = true;
	private Component hint;
	private Consumer<String> responder;
	private int textColor = 0xFFE0E0E0;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public String getValue() { return value; }

	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursor = value.length();
		if (responder != null) responder.accept(value);
	}

	public void insertText(String text) {
		String next = value.substring(0, cursor) + text + value.substring(cursor);
		// An insert that would go past maxLength is dropped whole, where Minecraft's box cuts the
		// text down to what fits.
		if (next.length() > maxLength) return;
		value = next;
		cursor += text.length();
		if (responder != null) responder.accept(value);
	}

	private void deleteChars(int offset) {
		int from = Math.min(cursor, cursor + offset), to = Math.max(cursor, cursor + offset);
		if (from < 0 || to > value.length() || from == to) return;
		value = value.substring(0, from) + value.substring(to);
		cursor = from;
		if (responder != null) responder.accept(value);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) setValue(value);
	}

	public void setHint(Component hint) { this.hint = hint; }
	public void setBordered(boolean bordered) { this.bordered = bordered; }

	@Override
	public boolean charTyped(CharacterEvent event) {
		if (!active || !isFocused() || !event.isAllowedChatCharacter()) return false;
		insertText(event.codepointAsString());
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!active || !isFocused()) return false;
		switch (event.key()) {
			case 42 -> deleteChars(-1);
			case 76 -> deleteChars(1);
			case 80 -> cursor = Math.max(0, cursor - 1);
			case 79 -> cursor = Math.min(value.length(), cursor + 1);
			case 74 -> cursor = 0;
			case 77 -> cursor = value.length();
			default -> { return false; }
		}
		return true;
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		// Only takes focus; Minecraft's box also moves the cursor to the clicked spot.
		setFocused(true);
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		if (bordered) {
			g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
			g.fill(x, y, x + width, y + height, 0xFF000000);
		}
		int tx = bordered ? x + 4 : x, ty = bordered ? y + (height - 8) / 2 : y;
		if (value.isEmpty() && hint != null && !isFocused()) g.text(font, hint, tx, ty, 0xFF808080);
		else g.text(font, value, tx, ty, textColor);
		if (isFocused()) {
			int cx = tx + font.width(value.substring(0, cursor));
			g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
		}
	}
}
