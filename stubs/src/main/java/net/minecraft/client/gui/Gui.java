// Stand-in for net.minecraft.client.gui.Gui: the open screen and overlay, and the HUD; setScreen closes the old screen and sizes and initialises the new one.
package net.minecraft.client.gui;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public class Gui {
	private final Minecraft minecraft;
	public final Hud hud;
	private final ToastManager toastManager = new ToastManager();
	private Screen screen;
	private Overlay overlay;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
		this.hud = new Hud(minecraft);
	}

	public ToastManager toastManager() {
		return toastManager;
	}

	public Screen screen() {
		return screen;
	}

	public Overlay overlay() {
		return overlay;
	}

	public void setOverlay(Overlay overlay) {
		this.overlay = overlay;
	}

	/** Opens {@code screen} (null closes the open one; with no world, null opens the title screen). */
	public void setScreen(Screen screen) {
		// A dead player gets no death screen here when null is passed; Minecraft's setScreen opens
		// one in that case.
		if (screen == null && minecraft.level == null && minecraft.isRunning()) screen = new TitleScreen();
		Screen old = this.screen;
		if (old != null && old != screen) old.removed();
		this.screen = screen;
		if (screen != null) {
			KeyMapping.releaseAll();
			if (screen != old) screen.added();
			if (this.screen != screen) return;
			screen.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
		}
	}

	/** After the GUI scale changed: the open screen is laid out again. */
	public void resize() {
		if (screen != null) screen.resize(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
	}

	public void tick() {
		if (screen != null) screen.tick();
	}

	/** One frame: the HUD (when a world is joined), then the open screen, then the overlay. */
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY) {
		if (minecraft.level != null) hud.extractRenderState(g, minecraft.getDeltaTracker());
		if (screen != null) screen.extractRenderStateWithTooltipAndSubtitles(g, mouseX, mouseY, 1.0F);
		if (overlay != null) overlay.extractRenderState(g, mouseX, mouseY, 1.0F);
	}
}
