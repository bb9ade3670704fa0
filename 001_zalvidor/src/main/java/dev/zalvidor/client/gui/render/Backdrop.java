package dev.zalvidor.client.gui.render;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;

import dev.zalvidor.Goon;
import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.modules.utility.Interface;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The menu backdrop - a composed scene, a solid fill, or a custom image in place of the panorama. */
public final class Backdrop {
    private static final long START = System.nanoTime();
    private static final int PARTICLES = 72;

    private static SmoothTexture glow;
    private static SmoothTexture grain;
    private static final float[][] PARTICLE_SEEDS = seeds();
    private static float[] ALPHA_BY_DISTANCE;

    private Backdrop() {}

    // ---- Custom background image: config/zalvidor/backgrounds --------------------------------

    /** The hand-picked images, decoded off the render thread so a big photo never stalls a frame. */

    private static final int MAX_IMAGE_WIDTH = 2560;
    private static SmoothTexture custom;
    private static int customWidth;
    private static int customHeight;
    private static Path customFile;
    private static long customStamp;
    private static long lastScan;
    private static CompletableFuture<Decoded> loading;
    private static String customStatus;

    private record Decoded(Path file, long stamp, BufferedImage image) {}

    /** Where backgrounds live. Any .png or .jpg dropped in here can be the menu backdrop. */
    public static Path folder() {
        return FabricLoader.getInstance().getConfigDir().resolve("zalvidor").resolve("backgrounds");
    }

    /** Reveals the folder in the OS file manager, creating it first. */
    public static void openFolder() {
        try {
            Files.createDirectories(folder());
        }
        catch (IOException ignored) {
        }
        Blaze3D.openPath(folder());
        // Look again now rather than waiting out the scan throttle.
        lastScan = 0L;
    }

    /** Whether the menu draws this backdrop instead of the vanilla panorama. */
    public static boolean replacesPanorama() {
        // Any mode but "Panorama" replaces it. A false return from draw leaves the vanilla
        // panorama to the caller.
        return !Interface.menuBackground().equals("Panorama");
    }

    /** What the custom mode is up to, for the settings panel to show. {@code null} in other modes. */
    public static String customStatus() {
        return Interface.menuBackground().equals("Custom image") ? customStatus : null;
    }

    /** Draws the backdrop into the current frame; true when it fully covers the screen behind it. */
    public static boolean draw(GuiGraphicsExtractor g) {
        if (!replacesPanorama()) {
            return false;
        }
        int w = g.guiWidth();
        int h = g.guiHeight();
        if (Interface.menuBackground().equals("Solid")) {
            Shapes.rect(g, 0, 0, w, h, 0xFF0A0B0D);
            return true;
        }
        Minecraft mc = Minecraft.getInstance();
        Window window = mc.getWindow();
        // Normalized mouse offset for parallax, clamped so a detached cursor can't throw the scene.
        float mx = (float) (mc.mouseHandler.xpos() / Math.max(1, window.getScreenWidth())) * 2F - 1F;
        float my = (float) (mc.mouseHandler.ypos() / Math.max(1, window.getScreenHeight())) * 2F - 1F;
        mx = Math.max(-1F, Math.min(1F, mx));
        my = Math.max(-1F, Math.min(1F, my));
        float t = (System.nanoTime() - START) / 1_000_000_000F;

        if (Interface.menuBackground().equals("Custom image")) {
            if (drawCustom(g, w, h, mx, my)) {
                return true;
            }
            // No usable image yet - until one lands in the folder, the composed backdrop.
        }
        drawGoon(g, w, h, mx, my, t);
        return true;
    }

    private static void drawGoon(GuiGraphicsExtractor g, int w, int h, float mx, float my, float t) {
        int accent = Interface.accent();

        // Base fill.
        g.fill(0, 0, w, h, 0xFF0A0B0D);

        // Blob radii follow the longer side, so the washes reach across both portrait and
        // landscape windows.
        float big = Math.max(w, h);

        // Ambient washes, slow and washed out - they give the dark something to sit on.
        blob(g, w * (0.74F + 0.07F * (float) Math.sin(t * 0.071F)) - mx * 10F,
                h * (0.30F + 0.09F * (float) Math.cos(t * 0.053F)) - my * 8F,
                big * 0.70F, accent, 0.30F);
        blob(g, w * (0.10F + 0.06F * (float) Math.cos(t * 0.061F + 1.3F)) - mx * 6F,
                h * (0.98F + 0.06F * (float) Math.sin(t * 0.083F)) - my * 5F,
                big * 0.55F, accent, 0.20F);
        blob(g, w * (0.48F + 0.10F * (float) Math.sin(t * 0.044F + 2.1F)) - mx * 4F,
                h * (0.04F + 0.05F * (float) Math.cos(t * 0.097F)) - my * 3F,
                big * 0.45F, 0xFF6F8CA8, 0.13F);

        // Particles - three parallax layers, deepest first. Each layer is one textured batch.
        for (int layer = 0; layer < 3; layer++) {
            QuadBatch white = new QuadBatch(PARTICLES);
            QuadBatch tinted = new QuadBatch(PARTICLES);
            QuadBatch halos = new QuadBatch(PARTICLES);
            // Depths are 0.45, 0.75 and 1.05. Nearer layers fall faster, shift further with the
            // mouse and draw bigger particles.
            float depth = 0.45F + layer * 0.30F;
            // Each layer takes every third particle, so the 72 split into three disjoint sets of
            // 24.
            for (int i = layer; i < PARTICLES; i += 3) {
                float[] seed = PARTICLE_SEEDS[i];
                float speed = (4.0F + seed[1] * 9.0F) * depth;
                // The wrap span is the screen plus 12 above and below. y runs from h+12 down to
                // -12, so a particle leaves fully before reappearing.
                float span = h + 24;
                float y = (h + 12) - ((t * speed + seed[2] * span) % span) - my * 10F * depth;
                float x = seed[0] * w + (float) Math.sin(t * 0.35F + i) * 5F * depth - mx * 14F * depth;
                float size = (0.9F + seed[3] * 1.4F) * depth;

                int[] r = Px.rect(g, x, y, x + size, y + size);
                // Forces a non-empty quad, since a back-layer particle can be as small as 0.9 x
                // 0.45, about 0.4.
                r[2] = Math.max(r[2], r[0] + 1);
                r[3] = Math.max(r[3], r[1] + 1);
                // Twinkle ranges 0.45..1.0. seed[0] shifts the phase so particles don't pulse in
                // unison.
                float twinkle = 0.45F + 0.55F * (0.5F + 0.5F
                        * (float) Math.sin(t * (0.7F + seed[3] * 1.6F) + seed[0] * 40F));
                // The glow texture bakes its falloff into alpha, so sampling it at a single UV gives
                // a flat opacity. Mapping the target opacity back to a UV radius avoids a texture
                // per particle.
                float u = uvForAlpha(twinkle);
                // About a third of particles (seed[4] < 0.34) take the accent. Only those in the
                // two nearer layers get a halo, with a radius of 7x their size.
                boolean mint = seed[4] < 0.34F;
                (mint ? tinted : white).add(r[0], r[1], r[2], r[3], u, 0.5F, u, 0.5F);
                if (mint && layer > 0) {
                    float halo = size * 7F;
                    float cx = x + size / 2F;
                    float cy = y + size / 2F;
                    int[] hr = Px.rect(g, cx - halo, cy - halo, cx + halo, cy + halo);
                    halos.add(hr[0], hr[1], hr[2], hr[3], 0, 0, 1, 1);
                }
            }
            // Layer opacity is 0.10, 0.22 and 0.34. Accent dots get 1.6x that, up to about 0.54.
            float alpha = 0.10F + layer * 0.12F;
            SmoothTexture solid = glowTexture();
            Px.begin(g);
            // Halos are submitted first so the dots land on top of them.
            halos.submit(g, solid, Ui.withAlpha(accent, 0.07F + layer * 0.03F));
            white.submit(g, solid, Ui.withAlpha(0xFFFFFFFF, alpha));
            tinted.submit(g, solid, Ui.withAlpha(accent, alpha * 1.6F));
            Px.end(g);
        }

        // A touch of vignette - darkens toward the bottom.
        g.fillGradient(0, 0, w, h, 0x00000000, 0x73000000);

        drawGrain(g, w, h);
    }

    /** The UV radius at which {@link #glowTexture()}'s alpha matches {@code alpha}. */
    private static float uvForAlpha(float alpha) {
        // Built once: falloff sampled at 65 evenly spaced distances from 0 to 1.
        if (ALPHA_BY_DISTANCE == null) {
            ALPHA_BY_DISTANCE = new float[65];
            for (int i = 0; i <= 64; i++) {
                ALPHA_BY_DISTANCE[i] = falloff(i / 64F);
            }
        }
        int i = 0;
        // falloff only decreases with distance, so the first entry at or below alpha is the
        // nearest match. Alpha 1 stops at i = 0.
        while (i < 64 && ALPHA_BY_DISTANCE[i] > alpha) {
            i++;
        }
        // u 0.5 is the texture centre and u 1 the right edge. With v fixed at 0.5 the sample runs
        // along the horizontal radius.
        return 0.5F + (i / 64F) * 0.5F;
    }

    /** Smoothstep, then raised to the power 1.6: flat in the heart so the blob doesn't read as a disc. */
    private static float falloff(float d) {
        float a = 1F - Math.min(1F, d);
        a = a * a * (3F - 2F * a);
        return (float) Math.pow(a, 1.6F);
    }

    private static void blob(GuiGraphicsExtractor g, float cx, float cy, float radius, int color, float alpha) {
        int[] r = Px.rect(g, cx - radius, cy - radius, cx + radius, cy + radius);
        QuadBatch batch = new QuadBatch(1);
        batch.add(r[0], r[1], r[2], r[3], 0, 0, 1, 1);
        Px.begin(g);
        // The color is forced opaque because withAlpha scales the existing alpha. This way the
        // blob ends at exactly the given alpha.
        batch.submit(g, glowTexture(), Ui.withAlpha(color | 0xFF000000, alpha));
        Px.end(g);
    }

    private static void drawGrain(GuiGraphicsExtractor g, int w, int h) {
        SmoothTexture noise = grainTexture();
        // Tiled, because the texture is 256px and the screen is not.
        int size = 256;
        int[] screen = Px.rect(g, 0, 0, w, h);
        // One extra tile per axis covers the partial remainder. A 1920-wide span gets 7 + 1 = 8
        // tiles, 2048 in all.
        int cols = (screen[2] - screen[0]) / size + 1;
        int rows = (screen[3] - screen[1]) / size + 1;
        QuadBatch batch = new QuadBatch(cols * rows);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int x = screen[0] + col * size;
                int y = screen[1] + row * size;
                // Whole tiles with whole-tile UVs.
                batch.add(x, y, x + size, y + size, 0, 0, 1, 1);
            }
        }
        Px.begin(g);
        // Alpha 0x0E (14 of 255) keeps the grain barely visible.
        batch.submit(g, noise, 0x0EFFFFFF);
        Px.end(g);
    }

    /** A circle-fading texture: white RGB with the falloff in the alpha channel. */
    private static SmoothTexture glowTexture() {
        if (glow == null) {
            int size = 256;
            NativeImage image = new NativeImage(size, size, false);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Sampling pixel centres (+0.5) keeps the disc symmetric. Corners lie beyond
                    // distance 1 and get alpha 0.
                    float dx = ((x + 0.5F) / size) * 2F - 1F;
                    float dy = ((y + 0.5F) / size) * 2F - 1F;
                    float a = falloff((float) Math.sqrt(dx * dx + dy * dy));
                    image.setPixel(x, y, (Math.round(a * 255F) << 24) | 0xFFFFFF);
                }
            }
            glow = register("backdrop_glow", image);
        }
        return glow;
    }

    /** Static per-pixel noise, white RGB with random alpha - tiled over everything. */
    private static SmoothTexture grainTexture() {
        if (grain == null) {
            int size = 256;
            NativeImage image = new NativeImage(size, size, false);
            // A fixed seed gives the same grain pattern every launch.
            Random random = new Random(2603);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    image.setPixel(x, y, (random.nextInt(256) << 24) | 0xFFFFFF);
                }
            }
            grain = register("backdrop_grain", image);
        }
        return grain;
    }

    /** Per-particle seeds: { screen x, speed, cycle offset, size/twinkle, hue } in 0..1. */
    private static float[][] seeds() {
        // A fixed seed keeps the particle layout identical every launch.
        Random random = new Random(1337);
        float[][] seeds = new float[PARTICLES][5];
        for (float[] seed : seeds) {
            for (int i = 0; i < seed.length; i++) {
                seed[i] = random.nextFloat();
            }
        }
        return seeds;
    }

    private static boolean drawCustom(GuiGraphicsExtractor g, int w, int h, float mx, float my) {
        pollCustom();
        if (custom == null) {
            return false;
        }
        // Cover the screen (like a wallpaper, never fit-and-letterbox), with slack on every side
        // for the parallax to move against.
        float scale = Math.max((float) w / customWidth, (float) h / customHeight) * 1.04F;
        float dw = customWidth * scale;
        float dh = customHeight * scale;
        // The 0.45 factor must stay under 0.5 or edges show. In that example at mx = 1, x = -19.2
        // - 17.28 = -36.48, and the right edge still reaches 961.92.
        float x = (w - dw) / 2F - mx * (dw - w) * 0.45F;
        float y = (h - dh) / 2F - my * (dh - h) * 0.45F;

        int[] r = Px.rect(g, x, y, x + dw, y + dh);
        QuadBatch batch = new QuadBatch(1);
        batch.add(r[0], r[1], r[2], r[3], 0, 0, 1, 1);
        // Black underneath the image.
        g.fill(0, 0, w, h, 0xFF000000);
        Px.begin(g);
        batch.submit(g, custom, 0xFFFFFFFF);
        Px.end(g);
        return true;
    }

    /**
     * Keeps the custom texture in step with the folder: rescans it at most once a second,
     * decodes anything newer off-thread, and uploads the finished image here on the render thread.
     */
    private static void pollCustom() {
        if (loading != null) {
            if (!loading.isDone()) {
                return;
            }
            // A null image, from an unreadable or failed file, skips upload and leaves the current
            // texture in place.
            Decoded decoded = loading.getNow(null);
            loading = null;
            if (decoded != null && decoded.image() != null) {
                upload(decoded);
            }
        }
        long now = System.currentTimeMillis();
        // Folder scans are throttled to one per second.
        if (now - lastScan < 1_000) {
            return;
        }
        lastScan = now;
        Path newest = null;
        long newestStamp = 0;
        try {
            Files.createDirectories(folder());
            try (DirectoryStream<Path> files = Files.newDirectoryStream(folder())) {
                for (Path file : files) {
                    String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
                    if (!name.endsWith(".png") && !name.endsWith(".jpg") && !name.endsWith(".jpeg")) {
                        continue;
                    }
                    long stamp = Files.getLastModifiedTime(file).toMillis();
                    // A strictly newer file wins, so on a tie the first file listed is kept.
                    if (newest == null || stamp > newestStamp) {
                        newest = file;
                        newestStamp = stamp;
                    }
                }
            }
        }
        catch (IOException e) {
            customStatus = "Couldn't read " + folder();
            return;
        }
        if (newest == null) {
            customStatus = "Put a .png or .jpg in config/zalvidor/backgrounds";
            // Clearing customFile means the same file, dropped back in, is loaded again.
            release();
            customFile = null;
            return;
        }
        // Same file and timestamp as the current one: nothing to do. Saving over the file changes
        // its stamp and triggers a reload.
        if (newest.equals(customFile) && newestStamp == customStamp) {
            return;
        }
        Path file = newest;
        long stamp = newestStamp;
        // Recorded before the decode finishes. A file that fails is then not retried every second,
        // only once it or a newer file changes.
        customFile = file;
        customStamp = stamp;
        customStatus = "Loading " + file.getFileName() + "...";
        // Only decoding runs off-thread. The texture upload waits for a later pollCustom on the
        // render thread.
        loading = CompletableFuture.supplyAsync(() -> new Decoded(file, stamp, decode(file)));
    }

    private static BufferedImage decode(Path file) {
        try {
            BufferedImage source = ImageIO.read(file.toFile());
            if (source == null) {
                return null;
            }
            return scaled(source, MAX_IMAGE_WIDTH);
        }
        catch (IOException | RuntimeException e) {
            Goon.LOGGER.warn("Couldn't load menu background {}", file, e);
            return null;
        }
    }

    /** The image at most maxWidth wide, as TYPE_INT_ARGB; ScreenshotImage scales the same way. */
    static BufferedImage scaled(BufferedImage source, int maxWidth) {
        // Wide images are scaled down before upload.
        int w = source.getWidth();
        int h = source.getHeight();
        // Only width is capped, and aspect is kept: 5120x2880 becomes 2560x1440. Tall narrow
        // images are not reduced.
        if (w > maxWidth) {
            h = Math.round(h * (maxWidth / (float) w));
            w = maxWidth;
        }
        return redrawn(source, w, h);
    }

    /** The image redrawn bicubically at w x h; Icons sizes its pictures the same way. */
    static BufferedImage redrawn(BufferedImage source, int w, int h) {
        // Redrawn into TYPE_INT_ARGB, so upload reads one pixel layout whatever the source
        // format.
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(source, 0, 0, w, h, null);
        g.dispose();
        return scaled;
    }

    private static void upload(Decoded decoded) {
        BufferedImage image = decoded.image();
        // The backdrop image is drawn fully opaque, so every pixel gets full alpha.
        NativeImage pixels = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                pixels.setPixel(x, y, image.getRGB(x, y) | 0xFF000000);
            }
        }
        // The old image is only released once its replacement is decoded - a failed decode keeps
        // showing the last good one instead of snapping back to the composed backdrop.
        release();
        custom = register("backdrop_custom", pixels);
        customWidth = image.getWidth();
        customHeight = image.getHeight();
        customStatus = null;
        Goon.LOGGER.info("Menu background: {} ({}x{})", decoded.file().getFileName(), customWidth, customHeight);
    }

    private static void release() {
        if (custom != null) {
            // This id must match what register builds from "backdrop_custom".
            Minecraft.getInstance().getTextureManager().release(Goon.id("dynamic/backdrop_custom"));
            custom = null;
        }
    }

    // ---- Textures ----------------------------------------------------------------------------

    private static SmoothTexture register(String name, NativeImage image) {
        SmoothTexture texture = new SmoothTexture(name, image);
        Minecraft.getInstance().getTextureManager().register(Goon.id("dynamic/" + name), texture);
        return texture;
    }

}
