// Stand-in for net.minecraft.client.gui.screens.Screen: a full-window screen with widgets; input reaches the focused or clicked widget.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener, Renderable {
	protected final Component title;
	protected Minecraft minecraft = Minecraft.getInstance();
	protected Font font = minecraft == null ? null : minecraft.font;
	public int width;
	public int height;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	private GuiEventListener focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	/** Sizes the screen and builds its widgets; Gui.setScreen and a GUI resize call it. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		clearWidgets();
		init();
	}

	protected void init() {
	}

	public void resize(int width, int height) {
		init(minecraft, width, height);
	}

	public void added() {
	}

	public void removed() {
	}

	public void tick() {
	}

	public void onClose() {
		minecraft.gui.setScreen(null);
	}

	public boolean isPauseScreen() {
		return true;
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	// Widgets

	protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	protected void clearWidgets() {
		children.clear();
		renderables.clear();
		focused = null;
	}

	public List<? extends GuiEventListener> children() {
		return children;
	}

	public void setFocused(GuiEventListener listener) {
		if (focused != null && focused != listener) focused.setFocused(false);
		focused = listener;
		if (listener != null) listener.setFocused(true);
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	// Drawing

	/** One frame of the screen: its background, then the screen itself. */
	public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Draws no deferred tooltip or subtitles after the screen, unlike Minecraft.
		extractBackground(graphics, mouseX, mouseY, partialTick);
		extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (Renderable renderable : List.copyOf(renderables)) renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (minecraft.level == null) extractPanorama(graphics, partialTick);
		else extractTransparentBackground(graphics);
		extractBlurredBackground(graphics);
	}

	/** The title screen's panorama: a plain sky gradient in the stand-in game. */
	protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {
		graphics.fillGradient(0, 0, width, height, 0xFF3A6EA5, 0xFF9CC7E8);
	}

	/** Blurs the frame behind the screen by the options' menu background blurriness (none at 0). */
	protected void extractBlurredBackground(GuiGraphicsExtractor graphics) {
		int radius = minecraft.options.getMenuBackgroundBlurriness();
		if (radius >= 1) graphics.blurBeforeThisStratum(radius);
	}

	public void extractTransparentBackground(GuiGraphicsExtractor graphics) {
		graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
	}

	// Input

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == 41 && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		if (focused != null && focused.keyPressed(event)) return true;
		if (event.key() == 43) {
			cycleFocus(!event.hasShiftDown());
			return true;
		}
		return false;
	}

	private void cycleFocus(boolean forward) {
		if (children.isEmpty()) return;
		int i = children.indexOf(focused);
		int next = i < 0 ? (forward ? 0 : children.size() - 1) : Math.floorMod(i + (forward ? 1 : -1), children.size());
		setFocused(children.get(next));
	}

	@Override
	public boolean keyReleased(KeyEvent event) {
		return focused != null && focused.keyReleased(event);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		return focused != null && focused.charTyped(event);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (GuiEventListener child : List.copyOf(children)) {
			if (child.mouseClicked(event, doubleClick)) {
				setFocused(child);
				if (event.button() == 1) setDragging(true);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 1) setDragging(false);
		return focused != null && focused.mouseReleased(event);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return focused != null && dragging && event.button() == 1 && focused.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		for (GuiEventListener child : List.copyOf(children))
			if (child.isMouseOver(x, y) && child.mouseScrolled(x, y, scrollX, scrollY)) return true;
		return false;
	}

	@Override
	public void mouseMoved(double x, double y) {
	}

	@Override
	public boolean isMouseOver(double x, double y) {
		return true;
	}
}
