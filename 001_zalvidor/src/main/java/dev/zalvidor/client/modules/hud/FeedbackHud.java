/*
 * Keeps a short static list of timed notices and draws each one as a fading, sliding pill with a
 * shrinking progress bar along its top edge. Other code calls post to add or replace a notice by
 * id. prune drops expired notices lazily whenever code posts, counts, ticks or measures. render
 * measures first, then draws every live notice in list order, oldest at the top, inside one scaled
 * matrix, so all layout constants are in unscaled units. Widths come from the same width helper
 * that toast uses, so the module's size and the drawn pills agree.
 */
package dev.zalvidor.client.modules.hud;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.BackdropBlur;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.HudRenderUtil;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Animated toasts for module toggles and potion-expiry warnings.
 */
public final class FeedbackHud extends HudModule {
    private static final float SCALE = 1.35F;
    private static final float BOX_HEIGHT = 16.0F, GAP = 3.0F, LEFT_PAD = 7.0F, RIGHT_PAD = 9.0F;
    private static final float TOGGLE_W = 20.0F, TOGGLE_PIPE_GAP = 4.5F, PIPE_TEXT_GAP = 6.0F;
    private static final float PROGRESS_H = 1.35F;
    private static final float TEXT = 17.1F, SLIDE = 7.0F, MIN_WIDTH = 60.0F;
    private static final int GLASS_BG = 0x660C0C0C, TEXT_COLOR = 0xFFF7FAFF;
    private static final int PROGRESS_TRACK = 0x33FFFFFF, PROGRESS_FILL = 0xC4FFFFFF;

    /**
     * Set by the constructor so the static post can read the duration setting and the enabled
     * state; post does nothing until a FeedbackHud exists.
     */
    private static FeedbackHud instance;
    /**
     * Static and shared by all callers, ordered oldest first; index 0 is drawn at the top and is
     * the first evicted when the cap is hit.
     */
    private static final List<Notice> NOTICES = new ArrayList<>();

    /**
     * started and duration are both System.nanoTime nanoseconds, so expiry is a plain difference
     * check that is not affected by wall-clock changes.
     */
    private record Notice(String id, String title, String message, boolean positive, long started, long duration) {}

    private final NumberSetting duration = add(new NumberSetting("duration", "Show for", 3.0, 1, 6, 0.5, "s"));

    public FeedbackHud() {
        super("notifications", "Notifications", "Animated module-toggle feedback and potion-expiry warnings",
                Category.HUD, true, HudPosition.bottomRight(5, 37));
        instance = this;
    }

    /** Show or replace a notification. Ids keep one state from stacking duplicates. */
    public static void post(String id, String title, String message, boolean positive) {
        if (instance == null || !instance.isEnabled()) return;
        // Pruning first means the cap of three counts only live notices, so an expired one is
        // never evicted in place of a visible one.
        prune();
        // A repost with the same id removes the old entry and appends a new one, so its timer
        // restarts and it moves to the bottom row.
        NOTICES.removeIf(n -> n.id.equals(id));
        if (NOTICES.size() >= 3) NOTICES.removeFirst();
        // The duration is captured when the notice is posted, so a later change to the setting
        // leaves existing notices alone; 3.0 s becomes 3,000,000,000 ns.
        NOTICES.add(new Notice(id, title, message, positive, System.nanoTime(),
                (long) (instance.duration.get().doubleValue() * 1_000_000_000D)));
    }

    /** Drop everything instantly. */
    public static void clear() {
        NOTICES.clear();
    }

    public static int count() {
        prune();
        return NOTICES.size();
    }

    private static void prune() {
        long now = System.nanoTime();
        NOTICES.removeIf(n -> now - n.started >= n.duration);
    }

    @Override
    protected void onDisable() {
        clear();
    }

    @Override
    public void onTick(Minecraft mc) {
        // Leaving a world wipes all notices so none carry over to the next world or the menus.
        if (mc.level == null) clear(); else prune();
    }

    @Override
    public boolean isVisible(Minecraft mc) {
        return count() > 0;
    }

    private static float boxHeight() {
        // Always 23.1, because that floor is larger than BOX_HEIGHT; every row height and the
        // vertical text centring use this value.
        return Math.max(BOX_HEIGHT, 23.1F);
    }

    private static float unit() {
        // Converts unscaled layout units into screen units; scaled and size must use the same
        // factor, or the module's size and the drawn pills would drift apart.
        return HudRenderUtil.resolutionScale() * (10.0F / 9.0F) * SCALE;
    }

    @Override
    protected void measurePreview(Minecraft mc) {
        size(width("Fullbright", "Enabled"), 1);
    }

    @Override
    protected void renderPreview(GuiGraphicsExtractor g, Minecraft mc) {
        float w = width("Fullbright", "Enabled");
        size(w, 1);
        scaled(g, () -> toast(g, "Fullbright", "Enabled", true, 0, 1, 0.65F, w));
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        prune();
        // At least one row is reserved, so an empty list still sizes to one pill for the editor
        // preview.
        size(widest(), Math.max(1, NOTICES.size()));
    }

    private static float widest() {
        float w = MIN_WIDTH;
        for (Notice n : NOTICES) w = Math.max(w, width(n.title, n.message));
        return w;
    }

    private void size(float width, int rows) {
        float k = unit();
        // Example with three rows: 3 * 23.1 + 2 * 3 = 75.3 units tall, then multiplied by unit and
        // rounded; the width never falls below MIN_WIDTH.
        setSize(
                Math.round(Math.max(MIN_WIDTH, width) * k),
                Math.round((rows * boxHeight() + (rows - 1) * GAP) * k));
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        // Measuring first prunes the list and refreshes the size before drawing, so expired
        // notices are not drawn on this frame.
        measure(mc, editing);
        if (NOTICES.isEmpty()) {
            if (editing) renderPreview(g, mc);
            return;
        }
        long now = System.nanoTime();
        // Every pill is right-aligned to the widest one, so pills of different lengths share one
        // right edge.
        float total = widest();
        scaled(g, () -> {
            for (int i = 0; i < NOTICES.size(); i++) {
                Notice n = NOTICES.get(i);
                float age = (now - n.started) / 1_000_000_000F;
                float left = (n.duration - (now - n.started)) / 1_000_000_000F;
                // Fades in over the first 0.4 s and out over the last 0.26 s, and the smaller of
                // the two ratios wins; a notice 0.1 s old uses age / 0.4 = 0.25.
                float alpha = Math.min(Ui.easeOutCubic(age / 0.4F),
                        Ui.easeOutCubic(left / 0.26F));
                // Each row sits boxHeight + GAP = 26.1 units below the one above it; the last
                // argument is the share of lifetime left, going from 1 down to 0.
                toast(g, n.title, n.message, n.positive, i * (boxHeight() + GAP), alpha,
                        left / Math.max(0.001F, n.duration / 1_000_000_000F), total);
            }
        });
    }

    private static void scaled(GuiGraphicsExtractor g, Runnable draw) {
        float k = unit();
        g.pose().pushMatrix();
        g.pose().scale(k, k);
        // The pop runs in finally, so a draw that throws cannot leave the pose stack pushed.
        try { draw.run(); } finally { g.pose().popMatrix(); }
    }

    private static String text(String title, String message) {
        // Toggle messages are lower-cased and given an exclamation mark, so Fullbright with
        // Enabled reads "Fullbright - enabled!"; any other message is kept as is.
        String m = message.equals("Enabled") || message.equals("Disabled")
                ? message.toLowerCase(Locale.ROOT) + "!" : message;
        return title + " - " + m;
    }

    private static float width(String title, String message) {
        // Must mirror the layout in toast piece by piece (pad, icon, gap, pipe, gap, text, pad),
        // or the pills would be clipped or badly aligned.
        return LEFT_PAD + TOGGLE_W + TOGGLE_PIPE_GAP
                + HudRenderUtil.width("|", TEXT, HudRenderUtil.Font.ONEST_MEDIUM) + PIPE_TEXT_GAP
                + HudRenderUtil.width(text(title, message), TEXT, HudRenderUtil.Font.ONEST_MEDIUM) + RIGHT_PAD;
    }

    private static void toast(GuiGraphicsExtractor g, String title, String message, boolean positive,
                              float y, float alpha, float remaining, float totalWidth) {
        // Skips pills that are effectively invisible, such as a notice on its very first frame.
        if (alpha <= 0.001F) return;
        float w = width(title, message), h = boxHeight();
        // Right-aligns the pill to totalWidth and shifts it up to SLIDE units to the right while
        // faded, so a notice slides in from 7 units off as alpha rises from 0 to 1.
        float x = totalWidth - w + (1.0F - alpha) * SLIDE;
        int bg = HudRenderUtil.scaleAlpha(GLASS_BG, alpha);
        HudRenderUtil.glassFill(g, x, y, w, h, h * 0.5F, h * 0.5F, bg, bg, BackdropBlur.available(), alpha);
        HudRenderUtil.rim(g, x, y, w, h, h * 0.5F, alpha);

        float px = x + 0.45F, py = y + 0.08F, pw = Math.max(0, w - 2 * 0.45F);
        int track = HudRenderUtil.scaleAlpha(PROGRESS_TRACK, alpha);
        int fill = HudRenderUtil.scaleAlpha(PROGRESS_FILL, alpha);
        Shapes.gradientRect(g, px, py, px + pw, py + PROGRESS_H, 0, 0, track, track);
        // The white fill shrinks as the notice ages; remaining is clamped to 0..1, so an overdue
        // frame draws only the track.
        float done = pw * Math.max(0, Math.min(1, remaining));
        if (done > 0) Shapes.gradientRect(g, px, py, px + done, py + PROGRESS_H, 0, 0, fill, fill);

        boolean toggle = message.equals("Enabled") || message.equals("Disabled");
        // Toggle notices and positive notices use the HUD accent colour; any other notice uses the
        // fixed amber colour and the warning icon.
        int accent = Ui.withAlpha(positive || toggle ? HudRenderUtil.accent() : 0xFFF5B83D, alpha);
        Icons.Icon icon = toggle ? (message.equals("Enabled") ? Icons.Icon.TOGGLE_ON : Icons.Icon.TOGGLE_OFF)
                : Icons.Icon.WARNING;
        Icons.draw(g, icon, x + LEFT_PAD, y + (h - TOGGLE_W) * 0.5F, TOGGLE_W, accent);

        // Mild breathing pulse on the text and pipe.
        float wave = 0.5F + 0.5F * (float) Math.sin((System.currentTimeMillis() / 1000.0D) * 2.2D);
        // The sine has a 2.2 rad/s rate, a period of about 2.86 s, so brightness swings between
        // 78% and 100%.
        float darken = 0.78F + 0.22F * wave;
        int text = darken(HudRenderUtil.scaleAlpha(TEXT_COLOR, alpha * 0.88F), darken);
        int pipe = darken(HudRenderUtil.scaleAlpha(HudRenderUtil.mixColor(TEXT_COLOR, PROGRESS_TRACK, 0.55F), alpha * 0.72F),
                darken * 0.96F);
        float pipeX = x + LEFT_PAD + TOGGLE_W + TOGGLE_PIPE_GAP;
        // Centres the text height of 17.1 inside the box height of 23.1, (23.1 - 17.1) / 2 = 3,
        // then nudges it 0.8 units down.
        float top = y + (h - TEXT) * 0.5F + 0.8F;
        HudRenderUtil.text(g, "|", pipeX, top, TEXT, HudRenderUtil.Font.ONEST_MEDIUM, pipe);
        HudRenderUtil.text(g, text(title, message), pipeX
                + HudRenderUtil.width("|", TEXT, HudRenderUtil.Font.ONEST_MEDIUM) + PIPE_TEXT_GAP,
                top, TEXT, HudRenderUtil.Font.ONEST_MEDIUM, text);
    }

    private static int darken(int color, float factor) {
        int r = Math.round(((color >> 16) & 0xFF) * factor);
        int gr = Math.round(((color >> 8) & 0xFF) * factor);
        int b = Math.round((color & 0xFF) * factor);
        // Scales only the RGB channels and keeps alpha; a factor of 0.5 turns 0xFF8040 into
        // 0x802020 with the same alpha byte.
        return (color & 0xFF000000) | (r << 16) | (gr << 8) | b;
    }
}
