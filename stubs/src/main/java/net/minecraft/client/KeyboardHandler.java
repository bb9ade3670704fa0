// Stand-in for net.minecraft.client.KeyboardHandler: routes key presses and typed characters to the open screen or, with no screen, to the key mappings; holds the clipboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
	private final Minecraft minecraft;
	/**
	 * Kept only in this object; Minecraft's reads and writes the system clipboard.
	 */
	private String clipboard = "";
	InputType lastInputType = InputType.NONE;

	public KeyboardHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public String getClipboard() {
		return clipboard;
	}

	public void setClipboard(String text) {
		clipboard = text == null ? "" : text;
	}

	boolean shiftDown() {
		return InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(InputConstants.KEY_RSHIFT);
	}

	boolean controlDown() {
		return InputConstants.isKeyDown(InputConstants.KEY_LCONTROL) || InputConstants.isKeyDown(InputConstants.KEY_RCONTROL);
	}

	/** A key event; action 1 press, 0 release, 2 repeat (SDL scancodes, SDL modifier bits). */
	public void keyPress(long window, int action, KeyEvent event) {
		int code = event.key();
		InputConstants.setKeyDown(code, action != InputConstants.RELEASE);
		InputConstants.Key key = InputConstants.Type.KEYBOARD.getOrCreate(code);
		Screen screen = minecraft.gui.screen();
		if (action != InputConstants.RELEASE && (code == InputConstants.KEY_TAB || code >= 79 && code <= 82))
			lastInputType = code == InputConstants.KEY_TAB ? InputType.KEYBOARD_TAB : InputType.KEYBOARD_ARROW;
		if (action == InputConstants.RELEASE) {
			KeyMapping.set(key, false);
			if (screen != null) screen.keyReleased(event);
			return;
		}
		if (screen != null) {
			screen.keyPressed(event);
			return;
		}
		KeyMapping.set(key, true);
		if (action == InputConstants.PRESS) {
			KeyMapping.click(key);
			if (code == InputConstants.KEY_ESCAPE && minecraft.level != null) minecraft.pauseGame(true);
			else if (code == 58) minecraft.gui.hud.toggle();
			else if (code == InputConstants.KEY_F3) minecraft.getDebugOverlay().toggleOverlay();
		}
	}

	public void charTyped(long window, CharacterEvent event) {
		Screen screen = minecraft.gui.screen();
		if (screen != null) screen.charTyped(event);
	}
}
