// Stand-in for net.minecraft.client.gui.components.ChatComponent: the chat HUD (history and its drawing); every message is also printed to standard output as "[chat] <text>".
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Keeps messages newest first, with their arrival times in a parallel list, capped at 100; drawing
 * reads them back through messages and recent.
 */
public class ChatComponent {
	private static final int MAX = 100;
	private final List<Component> messages = new ArrayList<>();
	private final List<Long> times = new ArrayList<>();
	private final List<String> sent = new ArrayList<>();

	public synchronized void addMessage(Component message) {
		System.out.println("[chat] " + message.getString());
		messages.add(0, message);
		times.add(0, System.currentTimeMillis());
		if (messages.size() > MAX) {
			messages.remove(MAX);
			times.remove(MAX);
		}
	}

	public void addClientSystemMessage(Component message) {
		addMessage(message);
	}

	public void addServerSystemMessage(Component message) {
		addMessage(message);
	}

	/**
	 * The signature and tag are dropped, so player messages look like any other, with no tag
	 * marker as in Minecraft.
	 */
	public void addPlayerMessage(Component message, Object signature, Object tag) {
		addMessage(message);
	}

	/** Draws the chat history: the last 10 seconds' lines, or all (up to 10 lines) while the chat screen is open, each over a dark fill. */
	public void extractRenderState(GuiGraphicsExtractor g, Font font, boolean focused) {
		List<Component> lines = focused ? messages() : recent(10_000);
		int y = g.guiHeight() - 40;
		for (int i = 0; i < Math.min(10, lines.size()); i++, y -= 9) {
			Component line = lines.get(i);
			g.fill(2, y - 1, 2 + Math.min(320, font.width(line) + 4), y + 8, 0x80000000);
			g.text(font, line, 4, y, 0xFFFFFFFF);
		}
	}

	/** Newest first. */
	public synchronized List<Component> messages() {
		return List.copyOf(messages);
	}

	/** Newest first: the messages added within the last {@code millis} milliseconds. */
	public synchronized List<Component> recent(long millis) {
		long now = System.currentTimeMillis();
		List<Component> recent = new ArrayList<>();
		for (int i = 0; i < messages.size() && now - times.get(i) <= millis; i++) recent.add(messages.get(i));
		return recent;
	}

	public synchronized void clearMessages(boolean clearSentHistory) {
		messages.clear();
		times.clear();
		if (clearSentHistory) sent.clear();
	}

	public synchronized void addRecentChat(String message) {
		sent.add(message);
	}
}
