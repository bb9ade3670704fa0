/*
 * Builds the main-menu entries once per init, gives each fixed bounds on a virtual canvas that is
 * scaled down to fit the window, and draws them every frame with hover and keyboard-focus
 * highlights. The code relies on the order of the entry list: the first two are the large play
 * buttons, the last is the corner quit button, and everything in between becomes a toolbar icon,
 * so the tool count is entries.size() - 3. Rendering and mouse hit-testing both divide the mouse
 * position by scale, while key presses move the focused index through the same list. openedAt
 * drives the fade-in.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.gui.render.Backdrop;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudRenderUtil;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The main menu: a veiled panorama backdrop with a centred host block.
 *
 * <p>Client identity lives in the corner; the host block carries the mark, the
 * wordmark, the two play actions and a toolbar dock of secondary actions, with
 * the quit button in the bottom-right corner.
 */
public class GoonTitleScreen extends Screen implements GoonScreen {

    /**
     * Bounds are assigned once in init and read by both rendering and click handling.
     */
    private static final class Entry {
        final String label;
        final Icons.Icon icon;
        final Runnable action;
        float x, y, w, h;

        Entry(String label, Icons.Icon icon, Runnable action) {
            this.label = label;
            this.icon = icon;
            this.action = action;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    /**
     * Versions are looked up once per screen instance and shown as "?" when the loader has no
     * container for that id.
     */
    private final String clientVersion = versionOf("zalvidor");
    private final String gameVersion = versionOf("minecraft");
    private long openedAt;
    private float scale = 1f, canvasW, canvasH, centreX, centreY;
    /**
     * -1 means no entry has keyboard focus; otherwise it is an index into entries.
     */
    private int focused = -1;

    public GoonTitleScreen() {
        super(Component.literal("Goon Client main menu"));
    }

    private static String versionOf(String id) {
        return FabricLoader.getInstance().getModContainer(id)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("?");
    }

    @Override
    protected void init() {
        if (openedAt == 0L) openedAt = System.currentTimeMillis();
        // Fit the whole composition to the window: scale the 480x360 layout
        // down when the window is smaller, never up.
        scale = Math.clamp(Math.min(this.width / 480f, this.height / 360f), 0.01f, 1f);
        // For example, a 960x540 window gives min(2, 1.5), clamped to 1, so the canvas is 960x540;
        // a 400x300 window gives about 0.833, so the canvas is 480x360.
        canvasW = this.width / scale;
        canvasH = this.height / scale;
        centreX = canvasW / 2f;
        centreY = canvasH / 2f;
        entries.clear();
        // Insertion order decides layout: Singleplayer and Multiplayer must stay first and second,
        // and Quit Game must stay last.
        add("Singleplayer", Icons.Icon.CUBE, () -> this.minecraft.gui.setScreen(new net.minecraft.client.gui.screens.worldselection.SelectWorldScreen(this)));
        // The multiplayer list opens directly when the skip flag is set; otherwise the safety
        // screen is shown first.
        add("Multiplayer", Icons.Icon.GLOBE, () -> this.minecraft.gui.setScreen(
                this.minecraft.options.skipMultiplayerWarning
                        ? new net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen(this)
                        : new net.minecraft.client.gui.screens.multiplayer.SafetyScreen(this)));
        add("Modules", Icons.Icon.SLIDERS, () -> this.minecraft.gui.setScreen(new ClickGuiScreen(this)));
        add("Wardrobe", Icons.Icon.BACKPACK, () -> this.minecraft.gui.setScreen(new CosmeticsScreen(this)));
        add("HUD layout", Icons.Icon.LAYOUT, () -> this.minecraft.gui.setScreen(new HudEditorScreen(this)));
        add("Options", Icons.Icon.COG, () -> this.minecraft.gui.setScreen(
                new net.minecraft.client.gui.screens.options.OptionsScreen(this, this.minecraft.options)));
        // The optional Mods entry changes the tool count between 5 and 6.
        if (FabricLoader.getInstance().isModLoaded("modmenu")) {
            add("Mods", Icons.Icon.FOLDER, () -> this.minecraft.gui.setScreen(
                    dev.zalvidor.client.compat.ModMenuCompat.modsScreen(this)));
        }
        add("Screenshots", Icons.Icon.MONITOR, () -> this.minecraft.gui.setScreen(new ScreenshotScreen(this)));
        add("Quit Game", Icons.Icon.CLOSE, this.minecraft::stop);

        int toolCount = entries.size() - 3;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            if (i < 2) { // play row
                entry.x = centreX - 118f;
                entry.y = centreY - 4f + i * 43f;
                entry.w = 236f;
                entry.h = 34f;
            } else if (i == entries.size() - 1) { // quit
                entry.x = canvasW - 88f;
                entry.y = canvasH - 37f;
                entry.w = 72f;
                entry.h = 23f;
            } else { // toolbar icons
                // With 6 tools, the first icon starts at centreX - 98 and the icons are spaced 34
                // apart, so the last one ends at centreX + 98.
                entry.x = centreX - (toolCount * 34 - 8) / 2f + (i - 2) * 34f;
                entry.y = centreY + 91f;
                entry.w = 26f;
                entry.h = 26f;
            }
        }
        // Keeps the focus index valid if the entry count shrank since the last init.
        if (focused >= entries.size()) focused = -1;
    }

    private void add(String label, Icons.Icon icon, Runnable action) {
        entries.add(new Entry(label, icon, action));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Panorama, blurred unless a custom Backdrop replaces it, then a flat
        // veil and a gradient darkening the lower half.
        extractPanorama(gfx, partialTick);
        // The blur is skipped when a custom Backdrop replaces the panorama.
        if (!Backdrop.replacesPanorama()) extractBlurredBackground(gfx);
        gfx.fill(0, 0, this.width, this.height, 0x3307090C);
        gfx.fillGradient(0, this.height / 2, this.width, this.height, 0x0007090C, 0x7007090C);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int rawX, int rawY, float partialTick) {
        float mouseX = rawX / scale;
        float mouseY = rawY / scale;
        // Elapsed time over 240 ms, eased, gives alpha a rise from 0.5 to 1.
        float ease = Ui.easeOutCubic((System.currentTimeMillis() - openedAt) / 240f);
        // Fade in from half opacity as the screen opens.
        float alpha = 0.5f + 0.5f * ease;

        gfx.pose().pushMatrix();
        gfx.pose().scale(scale, scale);

        // The wordmark is measured whole and centred as one unit.
        float titleSize = 29f;
        float markSize = 70f;
        float markY = centreY - 154f;
        // Soft shadow behind the mark.
        float shrink = 13f, grow = 20f;
        float shadowA = 0.30f * alpha;
        Shapes.shadow(gfx, centreX - markSize / 2f, markY,
                centreX - markSize / 2f + markSize, markY + markSize,
                shrink, grow, 6f, shadowA);
        Ui.logoMark(gfx, this.font, centreX - markSize / 2f, markY, markSize, alpha);
        float wordWidth = GoonFont.width("GOON CLIENT", titleSize, GoonFont.Weight.BOLD);
        // The wordmark is drawn as two runs in different colours.
        float wordX = centreX - wordWidth / 2f;
        float wordY = centreY - 72f;
        text(gfx, "GOON ", wordX, wordY, titleSize, 0xFFF4F5F7, true, alpha);
        // CLIENT starts where the measured width of "GOON " ends.
        text(gfx, "CLIENT",
                wordX + GoonFont.width("GOON ", titleSize, GoonFont.Weight.BOLD), wordY,
                titleSize, Ui.accent(), true, alpha);
        centered(gfx, "Minecraft " + gameVersion, centreY - 30f, 7.5f, 0xFFD4D2DC, alpha);

        // Toolbar dock: its own contained bar so the row reads as one element.
        int toolCount = entries.size() - 3;
        // With 6 tools the dock is 212 wide, spanning centreX ± 106, which leaves 8 units outside
        // the icons' ±98 span. Its height from +85 to +123 leaves 6 units above and below the
        // 26-unit icons.
        float dockW = toolCount * 34 + 8;
        Shapes.panel(gfx, centreX - dockW / 2f, centreY + 85f, centreX + dockW / 2f,
                centreY + 123f, 9f, Ui.withAlpha(GlassUi.themedSurface(0xA00E1117), alpha), Ui.withAlpha(0x24FFFFFF, alpha));

        String hovered = null;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            boolean hover = Ui.inside(mouseX, mouseY, entry.x, entry.y, entry.x + entry.w, entry.y + entry.h);
            boolean focus = focused == i;
            // h is an animated value kept per label key, with a target of 1 while the entry is
            // hovered or focused and 0 otherwise.
            float h = Ui.animate("title:hover:" + entry.label, hover || focus ? 1f : 0f, 0.55f);
            boolean play = i < 2;
            boolean quit = i == entries.size() - 1;
            int accent = quit ? 0xFFF0616D : Ui.accent();
            // Only Singleplayer (the primary path) carries a resting wash; the
            // rest of the play stack stays quiet so one action leads.
            int base = GlassUi.themedSurface(0xD0121419);
            float primaryBoost = i == 0 ? 0.055f : 0f;
            // At rest, Singleplayer gets an accent blend of 0.055 and the other entries 0; fully
            // hovered, this rises to 0.235 and 0.18.
            float restIntensity = h * 0.18f + primaryBoost;
            int fill = Ui.lerp(restIntensity, base, accent);
            int edge = Ui.lerp(h, i == 0 ? Ui.withAlpha(accent, 0.4f) : 0x3BFFFFFF,
                    Ui.withAlpha(accent, 0.9f));

            // Play buttons always get a panel, while tools and quit get one only once h passes
            // 0.01, faded by h, so at rest they show just an icon.
            if (play || h > 0.01f) {
                Shapes.panel(gfx, entry.x, entry.y, entry.x + entry.w, entry.y + entry.h,
                        play ? 4f : 6f, Ui.withAlpha(fill, alpha * (play ? 1f : h)), Ui.withAlpha(edge, alpha * (play ? 1f : h)));
                if (play) HudRenderUtil.rim(gfx, entry.x, entry.y, entry.w, entry.h, 4f, 0.5f * alpha);
            }
            if (play) {
                Icons.draw(gfx, entry.icon, entry.x + 13f, entry.y + 9f, 16f,
                        Ui.withAlpha(Ui.lerp(i == 0 ? 0.6f + 0.4f * h : h, 0xFFD4D2DC, accent), alpha));
                // The label is centred on centreX, which is also the centre of each play button,
                // since they span centreX ± 118.
                float labelWidth = GoonFont.width(entry.label, 10f, GoonFont.Weight.BOLD);
                // Path labels stay brighter than secondary actions.
                text(gfx, entry.label, centreX - labelWidth / 2f, entry.y + 12f, 10f, 0xFFF4F5F7, true, alpha);
            } else if (quit) {
                Icons.draw(gfx, entry.icon, entry.x + 8f, entry.y + 6f, 11f,
                        Ui.withAlpha(Ui.lerp(h, 0xFFD4D2DC, accent), alpha));
                text(gfx, "Quit Game", entry.x + 25f, entry.y + 8f, 7.2f, Ui.lerp(h, 0xFFD4D2DC, accent), false, alpha);
            } else {
                Icons.draw(gfx, entry.icon, entry.x + 6f, entry.y + 6f, 14f,
                        Ui.withAlpha(Ui.lerp(h, 0xFFD4D2DC, accent), alpha));
                // Only toolbar icons report a name for the caption under the dock; play and quit
                // labels are already visible.
                if (hover || focus) hovered = entry.label;
            }
        }
        // The hovered or focused tool's name shows beneath the dock.
        if (hovered != null) {
            centered(gfx, hovered, centreY + 130f, 7.4f, 0xFFF4F5F7, alpha);
        }

        // The user name and client version sit in the bottom-left corner, 34 and 20 units above
        // the bottom of the canvas.
        text(gfx, this.minecraft.getUser().getName(), 16f, canvasH - 34f, 7.5f, 0xFFD4D2DC, false, alpha);
        text(gfx, "Goon Client " + clientVersion + "  /  Fabric", 16f, canvasH - 20f, 6.8f, 0xFFA9A5B2, false, alpha);
        String status = Backdrop.customStatus();
        // The status line appears only when Backdrop supplies one, ellipsized to 350 units.
        if (status != null) {
            centered(gfx, Ui.ellipsize(status, 350f, 7f, GoonFont.Weight.REGULAR), canvasH - 18f, 7f, 0xFFD4D2DC, alpha);
        }
        gfx.pose().popMatrix();
    }

    private void centered(GuiGraphicsExtractor gfx, String string, float y, float size, int color, float alpha) {
        // Measures with the regular weight, which matches the non-bold text drawn next.
        float x = centreX - GoonFont.width(string, size, GoonFont.Weight.REGULAR) / 2f;
        text(gfx, string, x, y, size, color, false, alpha);
    }

    private static void text(GuiGraphicsExtractor gfx, String string, float x, float y,
                             float size, int color, boolean bold, float alpha) {
        GoonFont.draw(gfx, string, x, y, size, bold ? GoonFont.Weight.BOLD : GoonFont.Weight.REGULAR,
                Ui.withAlpha(color, alpha), false);
    }

    /**
     * Shared by mouse and keyboard activation, so both play the click sound before running the
     * action.
     */
    private void activate(Entry entry) {
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
        entry.action.run();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 1) return super.mouseClicked(event, doubleClick);
        double x = event.x() / scale;
        double y = event.y() / scale;
        for (Entry entry : entries) {
            if (Ui.inside(x, y, entry.x, entry.y, entry.x + entry.w, entry.y + entry.h)) {
                // A mouse activation clears keyboard focus.
                focused = -1;
                activate(entry);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // Keys 43 and 79-82 move focus (80, 82 and Shift+43 step backwards);
        // 40 and 44 activate the focused entry.
        if (key == 43 || key == 79 || key == 81 || key == 80 || key == 82) {
            int step = key == 80 || key == 82 || (key == 43 && event.hasShiftDown()) ? -1 : 1;
            // The first press focuses the first or the last entry, depending on direction; after
            // that floorMod wraps, so with 9 entries, stepping back from 0 gives 8, the quit
            // entry.
            focused = focused < 0 ? (step > 0 ? 0 : entries.size() - 1)
                    : Math.floorMod(focused + step, entries.size());
            return true;
        }
        // The activation keys do nothing until an entry has focus, and then fall through to super.
        if ((key == 40 || key == 44) && focused >= 0) {
            activate(entries.get(focused));
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape does not close this screen.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // Reports itself as not pausing the game.
        return false;
    }
}
