/*
 * Draws interface icons in two ways. Glyphs are single characters of an icon font drawn through
 * HudRenderUtil's text calls. Pictures are PNGs read once from the jar and rasterised at the exact
 * framebuffer size they are drawn at. Picture rasters live in a small access-ordered cache keyed
 * by name and pixel size. Past MAX_CACHED the least recently drawn one is evicted, and its texture
 * is released only at the next beginFrame, which must run once per frame before any draws.
 */
package dev.zalvidor.client.gui.render;

import com.mojang.blaze3d.platform.NativeImage;

import dev.zalvidor.Goon;
import dev.zalvidor.client.hud.HudRenderUtil;
import dev.zalvidor.client.module.Category;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Interface icons. Glyphs are single characters of the bundled icon fonts, drawn through
 * GoonFont's atlases; pictures are raster art rasterised once per pixel size, like the logo.
 */
public final class Icons {
    /** Each icon is one character of one of the two icon fonts. */
    public enum Icon {
        BACKPACK(HudRenderUtil.Font.ICONS_NUR, 'A'), FLASK(HudRenderUtil.Font.ICONS_NUR, 'B'),
        TIMER(HudRenderUtil.Font.ICONS_NUR, 'C'), KEYBOARD(HudRenderUtil.Font.ICONS, 'M'),
        BRIEFCASE('A'), CHECK('B'), CHIP('C'), CLOSE('D'), COG('E'), CUBE('F'), DOTS('G'), DOWNLOAD('H'),
        EYE('I'), FOLDER('J'), GAUGE('K'), GLOBE('L'), HEART('N'), INFO('O'), LAYERS('P'), LAYOUT('Q'),
        MEMORY('R'), MONITOR('S'), PALETTE('T'), PEN('U'), PIN('V'), SATELLITE('W'), SAVE('X'),
        SEARCH('Y'), SHIELD('Z'), SLIDERS('a'), SWORDS('b'), TOGGLE_OFF('c'), TOGGLE_ON('d'),
        TRASH('e'), UPLOAD('f'), USER('g'), WARNING('h'), WIND('i');

        private final HudRenderUtil.Font font;
        private final String glyph;

        /**
         * A constructor given only a character uses the ICONS font. The glyph is stored as a
         * String because the width and text calls take text.
         */
        Icon(char glyph) {
            this(HudRenderUtil.Font.ICONS, glyph);
        }

        Icon(HudRenderUtil.Font font, char glyph) {
            this.font = font;
            this.glyph = String.valueOf(glyph);
        }
    }

    /** Eviction bound for picture rasters; only sizes actually drawn are kept. */
    private static final int MAX_CACHED = 16;

    /**
     * A registered picture texture with its id, kept so it can be retired later, and its size in
     * pixels.
     */
    private record Cached(Identifier id, SmoothTexture texture, int width, int height) {}

    /** One raster per (picture, pixel size), least recently drawn first. */
    private static final Map<String, Cached> CACHE = new LinkedHashMap<>(8, 0.75f, true);
    /** Decoded art by name; a null value remembers that the picture is missing. */
    private static final Map<String, BufferedImage> ART = new HashMap<>();
    /** Evicted textures, released at the start of the next frame. */
    private static final List<Identifier> RETIRED = new ArrayList<>();
    /**
     * Appended to every picture texture id and only ever increased.
     */
    private static int nextId;

    private Icons() {}

    /** Releases evicted picture textures. Call once at the start of every frame. */
    public static void beginFrame() {
        // Textures retired during the previous frame are released here, before this frame queues
        // new quads.
        RETIRED.forEach(id -> Minecraft.getInstance().getTextureManager().release(id));
        RETIRED.clear();
    }

    /** Draws the glyph centred in the size x size square at (x, y). A null icon draws nothing. */
    public static void draw(GuiGraphicsExtractor g, Icon icon, float x, float y, float size, int argb) {
        if (icon == null || size <= 0) return;
        // Only the width is centred: the glyph is shifted right by half the spare width and drawn
        // at y unchanged.
        float width = HudRenderUtil.width(icon.glyph, size, icon.font);
        HudRenderUtil.text(g, icon.glyph, x + (size - width) / 2f, y, size, icon.font, argb);
    }

    /** The icon of a ClickGUI category tab, also used for modules without an icon of their own. */
    public static Icon forCategory(Category category) {
        return switch (category) {
            case HUD -> Icon.MONITOR; case COMBAT -> Icon.SWORDS;
            case VISUAL -> Icon.EYE; case INVENTORY -> Icon.BACKPACK;
            // default covers every other category, so any category not listed gets SLIDERS.
            case WORLD -> Icon.GLOBE; default -> Icon.SLIDERS;
        };
    }

    /**
     * Draws the named picture (assets/zalvidor/textures/gui/pictures/NAME.png) fitted into the
     * size x size square at (x, y), its colours multiplied by tint. Returns false, drawing
     * nothing, when the picture is not bundled, so the caller can fall back to a glyph.
     */
    public static boolean drawPicture(GuiGraphicsExtractor g, String name, float x, float y, float size, int tint) {
        // art() runs first, so a missing picture returns false even for a zero size. A zero or
        // negative size then returns true with nothing drawn.
        BufferedImage art = art(name);
        if (art == null) return false;
        if (size <= 0) return true;
        var p = g.pose();
        int guiScale = Px.guiScale();
        // The square's side in framebuffer pixels; the art is rasterised at exactly that size.
        int pixels = Math.max(4, Math.round(size * p.m00 * guiScale));
        // Size 16 at pose scale 1 and GUI scale 3 gives 48 pixels, cached as name@48. Sizes under
        // 4 pixels still rasterise at 4.
        String key = name + "@" + pixels;
        // get on the access-ordered map marks the entry as just used, so a picture drawn every
        // frame never becomes the eldest.
        Cached c = CACHE.get(key);
        if (c == null) {
            c = register(name, fit(art, pixels));
            CACHE.put(key, c);
            // Entries are added one at a time, so removing the single eldest brings the map back
            // to MAX_CACHED.
            if (CACHE.size() > MAX_CACHED) {
                Iterator<Map.Entry<String, Cached>> eldest = CACHE.entrySet().iterator();
                // A quad queued earlier this frame may still sample it, so beginFrame releases it.
                RETIRED.add(eldest.next().getValue().id());
                eldest.remove();
            }
        }
        // Whole pixels, centred in the square.
        int px = Math.round((p.m00 * x + p.m20) * guiScale) + (pixels - c.width()) / 2;
        int py = Math.round((p.m11 * y + p.m21) * guiScale) + (pixels - c.height()) / 2;
        QuadBatch b = new QuadBatch(1);
        b.add(px, py, px + c.width(), py + c.height(), 0, 0, 1, 1);
        Px.begin(g);
        b.submit(g, c.texture(), tint);
        Px.end(g);
        return true;
    }

    private static BufferedImage art(String name) {
        // containsKey rather than get tells a known-missing picture, stored as null, from one not
        // tried yet, so a missing file is looked up only once.
        if (ART.containsKey(name)) return ART.get(name);
        BufferedImage image = null;
        try (InputStream in = Icons.class.getResourceAsStream("/assets/zalvidor/textures/gui/pictures/" + name + ".png")) {
            // getResourceAsStream gives null for a missing resource, and ImageIO.read gives null
            // for an unrecognised format. Both leave image null, which is cached. A read error is
            // logged and also cached as null, so it is never retried.
            if (in != null) image = ImageIO.read(in);
        } catch (Exception e) {
            Goon.LOGGER.warn("Couldn't read picture {}", name, e);
        }
        ART.put(name, image);
        return image;
    }

    /** Bicubic downsample keeping the aspect, so the longer side is exactly pixels. */
    private static BufferedImage fit(BufferedImage art, int pixels) {
        // Art of 200 × 100 fitted to 48 pixels scales by 0.24 to 48 × 24. The max(1, …) keeps a
        // very thin picture at least one pixel wide or high.
        float scale = (float) pixels / Math.max(art.getWidth(), art.getHeight());
        int w = Math.max(1, Math.round(art.getWidth() * scale)), h = Math.max(1, Math.round(art.getHeight() * scale));
        return Backdrop.redrawn(art, w, h);
    }

    private static Cached register(String name, BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        NativeImage px = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                px.setPixel(x, y, img.getRGB(x, y));
        // The counter keeps ids unique, so a new texture never reuses an id still in RETIRED.
        Identifier id = Goon.id("dynamic/picture_" + name + "_" + w + "_" + (nextId++));
        // The id and texture go into the returned record, so eviction can later retire this exact
        // id.
        SmoothTexture tex = new SmoothTexture(id.toString(), px);
        Minecraft.getInstance().getTextureManager().register(id, tex);
        return new Cached(id, tex, w, h);
    }
}
