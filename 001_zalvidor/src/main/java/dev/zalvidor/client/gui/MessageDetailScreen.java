/*
 * Shows one archived chat message as plain wrapped text in a scrolling list, with a button to copy
 * the full text. The text is wrapped to the screen width on the first render, and the result is
 * kept for later frames.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.tools.ChatArchive;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class MessageDetailScreen extends CompanionScreen {
    private final ChatArchive.Message message;
    private List<String> lines;

    public MessageDetailScreen(Screen parent, ChatArchive.Message message) {
        this(parent, message, "Message");
    }

    public MessageDetailScreen(Screen parent, ChatArchive.Message message, String title) {
        super(title, parent);
        this.message = message;
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mx, int my) {
        if (lines == null) {
            ArrayList<String> result = new ArrayList<>();
            for (String s = message.text(); !s.isEmpty(); ) {
                int end = s.length();
                while (end > 0 && GoonFont.width(s.substring(0, end), 10, GoonFont.Weight.REGULAR) > w - 48) end--;
                // Backing off a high surrogate keeps a surrogate pair from being split across two
                // lines.
                if (end > 0 && Character.isHighSurrogate(s.charAt(end - 1))) end--;
                // If not even one code point fits, one is taken anyway so the loop always
                // advances.
                if (end == 0) end = s.offsetByCodePoints(0, 1);
                // When the text is cut, the break moves back to the last space at or before end,
                // if there is one. For example, with "hello world" and only nine chars fitting,
                // end 9 becomes 5, giving "hello" and then "world" after stripLeading.
                if (end < s.length()) {
                    int space = s.lastIndexOf(' ', end);
                    // A space at index 0 is ignored, so a line is never empty.
                    if (space > 0) end = space;
                }
                result.add(s.substring(0, end));
                s = s.substring(end).stripLeading();
            }
            lines = List.copyOf(result);
        }
        text(g, message.source() + (message.time().isEmpty() ? "" : " · " + message.time()) + " · plain text",
                x + 18, y + 55, 8, GlassUi.LABEL);
        beginList(g, x + 18, y + 84, w - 36, 260, lines.size(), 22);
        for (int i = 0; i < lines.size(); i++) {
            float yy = y + 84 + i * 22 - scroll;
            if (rowVisible(yy, 20)) text(g, lines.get(i), x + 23, yy + 5, 10, Ui.TEXT);
        }
        endList(g);
        button(g, "copy", "Copy message", x + 18, y + 351, 170, mx, my, true, () -> {
            // The original text is copied, not the wrapped lines.
            minecraft.keyboardHandler.setClipboard(message.text());
            status = "Message copied. Nothing sent.";
        });
    }
}
