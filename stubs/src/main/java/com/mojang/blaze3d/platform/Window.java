// Stand-in for com.mojang.blaze3d.platform.Window: a fixed-size window (no real one is opened).
package com.mojang.blaze3d.platform;

public class Window {
	private final int width, height, guiScale;
	private boolean focused = true;

	/** For example new Window(854, 480, 2). */
	public Window(int width, int height, int guiScale) {
		this.width = width;
		this.height = height;
		this.guiScale = Math.max(1, guiScale);
	}

	/**
	 * A fixed 1 here, whereas the real Window returns its GLFW window handle.
	 */
	public long handle() { return 1L; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getScreenWidth() { return width; }
	public int getScreenHeight() { return height; }
	public int getGuiScale() { return guiScale; }
	public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) guiScale); }
	public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) guiScale); }
	public boolean isFocused() { return focused; }
	public void onFocus(boolean focused) { this.focused = focused; }
}
