// Stand-in for net.minecraft.client.gui.screens.ChatScreen: the chat input line; Enter sends a message, or a '/' line as a command through Fabric's client command dispatcher.
package net.minecraft.client.gui.screens;

import java.util.List;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
	protected EditBox input;
	private final String initial;

	public ChatScreen(String initial, boolean isDraft) {
		super(Component.literal("Chat screen"));
		this.initial = initial;
	}

	@Override
	protected void init() {
		input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
		input.setMaxLength(256);
		input.setBordered(false);
		input.setValue(initial);
		addRenderableWidget(input);
		setFocused(input);
	}

	/** Sends a chat line as the player: a '/' line runs as a command, anything else goes to the server, which sends it back. */
	public static void sendMessage(Minecraft minecraft, String message) {
		message = message.strip();
		if (message.isEmpty()) return;
		minecraft.gui.hud.getChat().addRecentChat(message);
		if (message.startsWith("/")) {
			// A '/' line goes only to Fabric's client command dispatcher here and never reaches
			// the server, unlike Minecraft, which sends commands Fabric does not handle to the
			// server.
			ClientCommandInternals.executeCommand(message.substring(1));
		} else if (minecraft.getConnection() != null) {
			minecraft.getConnection().sendChat(message);
		}
	}

	/**
	 * addToHistory is ignored because sendMessage always adds the line to recent chat, unlike
	 * Minecraft, which adds it only when addToHistory is true.
	 */
	public void handleChatInput(String message, boolean addToHistory) {
		sendMessage(minecraft, message);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == 40) {
			handleChatInput(input.getValue(), true);
			minecraft.gui.setScreen(null);
			return true;
		}
		if (event.key() == 43 && input.getValue().startsWith("/")) {
			List<String> suggestions = ClientCommandInternals.suggest(input.getValue());
			// Completes only when exactly one suggestion comes back, and shows no suggestion list
			// as Minecraft does.
			if (suggestions.size() == 1) {
				String value = input.getValue();
				input.setValue(value.substring(0, value.lastIndexOf(' ') + 1 == 0 ? 1 : value.lastIndexOf(' ') + 1) + suggestions.getFirst());
			}
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
