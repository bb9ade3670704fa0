// Stand-in for net.minecraft.client.MouseHandler: the pointer in window pixels; routes clicks, drags and scrolls to the open screen (in GUI units) or, with no screen, to the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
	private final Minecraft minecraft;
	private double xpos, ypos;
	private boolean leftPressed, middlePressed, rightPressed;
	private MouseButtonInfo activeButton;
	private long lastClickTime;
	private int lastClickButton = -1;

	public MouseHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public double xpos() { return xpos; }
	public double ypos() { return ypos; }
	public boolean isLeftPressed() { return leftPressed; }
	public boolean isRightPressed() { return rightPressed; }

	private double guiX() { return xpos / minecraft.getWindow().getGuiScale(); }
	private double guiY() { return ypos / minecraft.getWindow().getGuiScale(); }

	/** A button event; button 1 left, 2 middle, 3 right; action 1 press, 0 release. */
	public void onButton(long window, MouseButtonInfo button, int action) {
		boolean press = action == InputConstants.PRESS;
		// Buttons here are numbered from 1 (left, middle, right as 1, 2, 3), unlike GLFW's codes,
		// which Minecraft follows: 0 left, 1 right, 2 middle.
		switch (button.button()) {
			case 1 -> leftPressed = press;
			case 2 -> middlePressed = press;
			case 3 -> rightPressed = press;
			default -> { }
		}
		minecraft.keyboardHandler.lastInputType = InputType.MOUSE;
		InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button.button());
		Screen screen = minecraft.gui.screen();
		MouseButtonEvent event = new MouseButtonEvent(guiX(), guiY(), button);
		if (press) {
			long now = System.currentTimeMillis();
			boolean doubleClick = button.button() == lastClickButton && now - lastClickTime < 250;
			lastClickTime = now;
			lastClickButton = button.button();
			activeButton = button;
			if (screen != null) screen.mouseClicked(event, doubleClick);
			else {
				KeyMapping.set(key, true);
				KeyMapping.click(key);
			}
		} else {
			activeButton = null;
			KeyMapping.set(key, false);
			if (screen != null) screen.mouseReleased(event);
		}
	}

	/** The pointer moved to (x, y) by (dx, dy), in window pixels: over a screen it points (a drag while a button is held); with no screen it turns the player. */
	public void onMove(long window, double x, double y, double dx, double dy) {
		double scale = minecraft.getWindow().getGuiScale();
		xpos = x;
		ypos = y;
		Screen screen = minecraft.gui.screen();
		if (screen == null) {
			if (minecraft.player != null && (dx != 0 || dy != 0)) turnPlayer(dx, dy);
			return;
		}
		screen.mouseMoved(guiX(), guiY());
		if (activeButton != null && (dx != 0 || dy != 0)) screen.mouseDragged(new MouseButtonEvent(guiX(), guiY(), activeButton), dx / scale, dy / scale);
	}

	/** Mouse look: the player turns by the movement (a window pixel is one unit of Entity.turn). */
	private void turnPlayer(double dx, double dy) {
		// The raw pixel movement turns the player; Minecraft first scales it by the mouse
		// sensitivity option and can invert or smooth it.
		minecraft.player.turn(dx, dy);
	}

	public void onScroll(long window, double xOffset, double yOffset) {
		Screen screen = minecraft.gui.screen();
		if (screen != null) screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
		else if (minecraft.player != null && yOffset != 0) {
			var inventory = minecraft.player.getInventory();
			inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - (int) Math.signum(yOffset), 9));
		}
	}
}
