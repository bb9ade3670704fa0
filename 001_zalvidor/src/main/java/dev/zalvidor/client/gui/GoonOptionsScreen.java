/*
 * Options hub screen that draws a 580x366 glass window scaled by Ui.menuScale and opens vanilla or
 * client sub-screens with itself as parent. init rebuilds a three-column grid of entries, each
 * holding the action that opens its screen. Rendering and click handling both divide the cursor
 * position by scale to work in unscaled window units. Keyboard focus moves a selected index over
 * 16 slots: 0–13 are the entries, 14 is the field-of-view slider and 15 is Done. Options are saved
 * when a slider drag ends and when the screen is removed.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.compat.SodiumCompat;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Shapes;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.AccessibilityOptionsScreen;
import net.minecraft.client.gui.screens.options.ChatOptionsScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.options.MouseSettingsScreen;
import net.minecraft.client.gui.screens.options.OnlineOptionsScreen;
import net.minecraft.client.gui.screens.options.SkinCustomizationScreen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.gui.screens.options.controls.ControlsScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.telemetry.TelemetryInfoScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public final class GoonOptionsScreen extends Screen implements GoonScreen {
	/**
	 * x and y are the card's top-left corner in unscaled units, fixed when init runs.
	 */
	private record Entry(String title, String subtitle, int x, int y, Runnable action) {}

	private final Screen parent;
	private final List<Entry> entries = new ArrayList<>();
	/**
	 * Scale and window top-left in unscaled units, recomputed on each init.
	 */
	private float scale;
	private int x;
	private int y;
	private int selected;
	/**
	 * Set by a press on the slider card and cleared on release; while it is set, drags move the
	 * field of view.
	 */
	private boolean draggingFov;

	public GoonOptionsScreen(Screen parent) {
		super(Component.literal("Goon Client Options"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		scale = Ui.menuScale(this.width, this.height);
		// Centres the window. For example, a 1920 width at scale 2 gives (960 − 580) / 2 = 190.
		x = (int) (this.width / scale - 580) / 2;
		y = (int) (this.height / scale - 366) / 2;
		// init runs again on resize; clearing keeps entries from duplicating and lets add place
		// each card by its index.
		entries.clear();
		Options options = minecraft.options;
		add("Video", "Display, graphics & shaders", () -> minecraft.gui.setScreen(
				FabricLoader.getInstance().isModLoaded("sodium")
						? SodiumCompat.videoScreen(this) : new VideoSettingsScreen(this, minecraft, options)));
		add("Music & Sounds", "Volume, devices & subtitles", () -> minecraft.gui.setScreen(new SoundOptionsScreen(this, options)));
		add("Controls", "Key bindings & movement", () -> minecraft.gui.setScreen(new ControlsScreen(this, options)));
		add("Mouse", "Sensitivity & scrolling", () -> minecraft.gui.setScreen(new MouseSettingsScreen(this, options)));
		add("Chat", "Messages, scale & colours", () -> minecraft.gui.setScreen(new ChatOptionsScreen(this, options)));
		add("Accessibility", "Narrator, text & effects", () -> minecraft.gui.setScreen(new AccessibilityOptionsScreen(this, options)));
		add("Language", "Game language & fonts", () -> minecraft.gui.setScreen(new LanguageSelectScreen(this, options, minecraft.getLanguageManager())));
		add("Skin Customization", "Layers & main hand", () -> minecraft.gui.setScreen(new SkinCustomizationScreen(this, options)));
		// When the pack screen finishes, this callback applies the chosen packs and returns to
		// this screen.
		add("Resource Packs", "Textures, models & sounds", () -> minecraft.gui.setScreen(new PackSelectionScreen(minecraft.getResourcePackRepository(), packs -> {
			options.updateResourcePacks(packs);
			minecraft.gui.setScreen(this);
		}, minecraft.getResourcePackDirectory(), Component.translatable("resourcePack.title"))));
		add("Online", "Server & social preferences", () -> minecraft.gui.setScreen(new OnlineOptionsScreen(this, options)));
		add("Goon Client", "Modules, interface & HUD", () -> minecraft.gui.setScreen(new ClickGuiScreen(this)));
		add("Low-resource preset", "Lighter settings with restore", () -> minecraft.gui.setScreen(new PerformanceScreen(this)));
		// The subtitle is chosen once at init, but the action checks again, so a click does
		// nothing while telemetry is unavailable.
		add("Telemetry", minecraft.allowsTelemetry() ? "Privacy & data collection" : "Unavailable for this account", () -> {
			if (minecraft.allowsTelemetry()) minecraft.gui.setScreen(new TelemetryInfoScreen(this, options));
		});
		add("Credits & Attribution", "The people behind Minecraft", () -> minecraft.gui.setScreen(
				new CreditsAndAttributionScreen(this)));
	}

	private void add(String title, String subtitle, Runnable action) {
		int index = entries.size();
		// Three columns spaced 184 units apart (176 card + 8 gap) and rows 48 units apart. Index 4
		// lands at column 1, row 1: (x+202, y+113).
		int cx = x + 18 + index % 3 * 184;
		int cy = y + 65 + index / 3 * 48;
		entries.add(new Entry(title, subtitle, cx, cy, action));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float tickDelta) {
		// Everything below draws in unscaled units; push and pop keep the scale from leaking to
		// later drawing.
		g.pose().pushMatrix();
		g.pose().scale(scale, scale);
		GlassUi.window(g, x, y, 580, 366, 1.0F);
		Ui.logoMark(g, font, x + 18, y + 17, 24, 1.0F);
		GoonFont.draw(g, "Options", x + 52, y + 16, 16, GoonFont.Weight.BOLD, 0xFFF4F5F7, false);
		Ui.text(g, font, "Make the game yours.", x + 52, y + 38, 0xFF8B9099);
		Ui.text(g, font, "GOON CLIENT", x + 470, y + 24, 0xFF5D6169);
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			boolean hover = Ui.inside(mx / scale, my / scale, e.x, e.y, e.x + 176, e.y + 44);
			float h = Ui.animate("options:card:" + e.title, hover ? 1 : 0, 0.5F);
			// Selection highlights show only when the last input came from the keyboard, so mouse
			// users see hover only.
			GlassUi.card(g, e.x, e.y, 176, 44, minecraft.getLastInputType().isKeyboard() && selected == i, h);
			Ui.bold(g, font, e.title, e.x + 11, e.y + 9, 0xFFF4F5F7);
			Ui.text(g, font, e.subtitle, e.x + 11, e.y + 25, 0xFF8B9099);
			if (minecraft.getLastInputType().isKeyboard() && selected == i) Ui.roundOutline(g, e.x, e.y, e.x + 176, e.y + 44, 6, Ui.accent(), 0);
		}
		// The slider card occupies grid slot 14 (column 2, row 4), so it lines up with the last
		// entry row.
		int fx = x + 386;
		int fy = y + 257;
		GlassUi.card(g, fx, fy, 176, 44, selected == 14 && minecraft.getLastInputType().isKeyboard(), 0);
		Ui.bold(g, font, "Field of view", fx + 11, fy + 9, 0xFFF4F5F7);
		Ui.text(g, font, minecraft.options.fov().get() + "°", fx + 141, fy + 9, 0xFF8B9099);
		Shapes.roundRect(g, fx + 11, fy + 29, fx + 165, fy + 32, 1.5F, 0xFF2C2E33);
		// Maps the 30–110 field of view onto the track: 70 gives 0.5, which puts the knob 77 units
		// along the 154-unit track.
		float fraction = (minecraft.options.fov().get() - 30) / 80.0F;
		Shapes.roundRect(g, fx + 11, fy + 29, fx + 11 + fraction * 154, fy + 32, 1.5F, Ui.accent());
		Shapes.circle(g, fx + 11 + fraction * 154, fy + 30.5F, 3, 0xFFF4F5F7);
		Ui.text(g, font, "Your changes save automatically.", x + 18, y + 336, 0xFF5D6169);
		Menus.button(g, "Done", x + 416, y + 327, 146, (int) (mx / scale), (int) (my / scale), 1, Menus.Style.NORMAL);
		if (selected == 15 && minecraft.getLastInputType().isKeyboard()) Ui.roundOutline(g, x + 416, y + 327, x + 562, y + 351, 7, Ui.accent(), 0);
		g.pose().popMatrix();
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only events whose button() is 1 are handled here; all others go to the superclass.
		if (event.button() != 1) return super.mouseClicked(event, doubleClick);
		double mx = event.x() / scale;
		double my = event.y() / scale;
		for (Entry e : entries) {
			if (Ui.inside(mx, my, e.x, e.y, e.x + 176, e.y + 44)) {
				minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1));
				e.action.run();
				return true;
			}
		}
		// The whole slider card starts a drag and applies the cursor position immediately.
		if (Ui.inside(mx, my, x + 386, y + 257, x + 562, y + 301)) {
			draggingFov = true;
			setFov(mx);
			return true;
		}
		if (Ui.inside(mx, my, x + 416, y + 327, x + 562, y + 351)) {
			onClose();
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	private void setFov(double mx) {
		// x+397 is the track start (fx+11). For example, mx = x+474 gives 77/154 = 0.5, so the
		// field of view becomes 70; positions past either end clamp to 30 or 110.
		double fraction = Math.clamp((mx - x - 397) / 154.0, 0, 1);
		minecraft.options.fov().set((int) Math.round(30 + fraction * 80));
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		if (!draggingFov) return super.mouseDragged(event, dx, dy);
		setFov(event.x() / scale);
		return true;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (draggingFov) {
			draggingFov = false;
			// Saves once when the drag ends rather than on every drag step.
			minecraft.options.save();
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		int key = event.key();
		// Key codes: 43 tab, 79 right, 80 left, 81 down, 82 up, 40 enter, 44 space.
		if (selected == 14 && (key == 80 || key == 79)) {
			minecraft.options.fov().set(Math.clamp(minecraft.options.fov().get() + (key == 79 ? 1 : -1), 30, 110));
			return true;
		}
		// Tab steps forward one slot, or back with shift held; right and left step ±1, and down
		// and up step ±3, one grid row.
		int step = key == 43 ? minecraft.hasShiftDown() ? -1 : 1 : key == 79 ? 1 : key == 80 ? -1 : key == 81 ? 3 : key == 82 ? -3 : 0;
		if (step != 0) {
			// Wraps over 16 slots: from slot 0, up gives −3, which wraps to 13.
			selected = Math.floorMod(selected + step, 16);
			return true;
		}
		if (key == 40 || key == 44) {
			// Slots 0–13 run their entry's action and slot 15 closes. Slot 14 does nothing but
			// still consumes the key.
			if (selected < entries.size()) entries.get(selected).action.run();
			else if (selected == 15) onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void removed() {
		minecraft.options.save();
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}
}
