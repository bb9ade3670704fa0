/*
 * Records the wall time between successive render calls in a 120-slot ring buffer and draws it as
 * one-unit bars, newest at the right, under a header with the current FPS and the average frame
 * time. Only sample writes the ring state (frames, next, filled, last), and render calls it first,
 * so the graph advances once per drawn frame. Bars are drawn in three passes that split the
 * samples into normal, spike and very slow bands, and each pass reuses the boxes scratch array. An
 * optional footer shows average FPS, a 1% low taken from the 99th-percentile frame time, and the
 * worst frame.
 */
package dev.zalvidor.client.modules.hud;

import dev.zalvidor.client.ZalviDor;
import dev.zalvidor.client.gui.PerformanceNotebookScreen;
import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.Px;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A frame-time graph: every frame is one bar, so spikes show up as spikes. */
public class FrameGraph extends HudModule {
    private static final int SAMPLES = 120;
    private static final int PAD = 5;
    private static final float TARGET_MS = 1000F / 60F;

    private final NumberSetting graphHeight = add(new NumberSetting("graph_height", "Graph height", 20, 14, 48, 1));
    private final BooleanSetting stats = add(new BooleanSetting("stats", "Average, 1% low and worst frame", true));

    /**
     * Ring buffer of frame times in ms; next is the slot for the next write and filled counts
     * valid samples, up to SAMPLES.
     */
    private final float[] frames = new float[SAMPLES];
    /**
     * Scratch copy used by percentile so that sorting never reorders the ring.
     */
    private final float[] sorted = new float[SAMPLES];
    /**
     * Scratch space for drawBars, four floats (x1, y1, x2, y2) per bar, large enough for every
     * sample to fall in one band.
     */
    private final float[] boxes = new float[SAMPLES * 4];
    private int next;
    private int filled;
    private long last;

    public FrameGraph() {
        super("frame_graph", "FPS Graph", "Frame times as a live graph with average, 1% low and the worst frame",
                Category.HUD, false, HudPosition.topRight(2, 2));
        add(new ButtonSetting("notebook", "Performance Notebook", "Open", () -> {
            Minecraft mc = Minecraft.getInstance();
            ZalviDor.openNextTick(new PerformanceNotebookScreen(mc.gui.screen()));
        }));
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        int graphW = SAMPLES, graphH = graphHeight.intValue();
        int width = graphW + PAD * 2, headerH = 11;
        int footerH = stats.isOn() ? 11 : 0;
        // With the stats footer on and a graph height of 20: 5 + 11 + 20 + 11 + 5 = 52 tall; with
        // it off: 5 + 11 + 20 + 5 - 1 = 40.
        int height = PAD + headerH + graphH + footerH + PAD - (stats.isOn() ? 0 : 1);
        setSize(width, height);
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        // Sampling happens here rather than on ticks, so each sample is one render-to-render
        // interval.
        sample();
        Font font = mc.font;
        int graphW = SAMPLES, graphH = graphHeight.intValue();
        int width = graphW + PAD * 2, headerH = 11;
        int footerH = stats.isOn() ? 11 : 0;
        int height = PAD + headerH + graphH + footerH + PAD - (stats.isOn() ? 0 : 1);
        Ui.roundRect(g, 0, 0, width, height, 4.0F, 0xB4111214);

        // Header: big, colour-coded FPS number plus the average frame time.
        int fps = mc.getFps();
        String fpsText = Integer.toString(fps);
        Ui.bold(g, font, fpsText, PAD, PAD, fps < 30 ? 0xFFF0616D : fps < 60 ? 0xFFF5B83D : 0xFFF4F5F7, true);
        Ui.text(g, font, "FPS", PAD + Ui.boldWidth(font, fpsText) + 3, PAD, 0xFF8B9099, true);
        float average = average();
        String ms = filled == 0 ? "-" : String.format("%.1f ms", average);
        Ui.text(g, font, ms, width - PAD - Ui.width(font, ms), PAD, 0xFF5D6169, true);

        // Graph: the plot scrolls right-to-left, tallest bar = slowest frame in view.
        int gx = PAD, gy = PAD + headerH;
        Shapes.rect(g, gx, gy, gx + graphW, gy + graphH, 0x40000000);
        float worst = worst();
        // The vertical scale eases toward 115% of the worst visible frame but never below 25 ms,
        // so a smooth 60 FPS fills about two thirds of the height.
        float scale = Ui.animate("frame_graph:scale", Math.max(25F, worst * 1.15F), 0.3F);
        // Horizontal guide at the 60 FPS frame time; with a scale of 25 ms it sits 16.67 / 25 of
        // the way up from the bottom.
        float guideY = gy + graphH - graphH * (TARGET_MS / scale);
        Shapes.rect(g, gx, guideY, gx + graphW, guideY + 1F / Px.length(g, 1F), 0x30FFFFFF);

        // The spike threshold follows the average: at 16.7 ms it is 41.75, so frames from 41.75 up
        // to 50 ms are amber; when the threshold reaches 50 or more, the amber band is empty.
        float spike = Math.max(33.333332F, average * 2.5F);
        drawBars(g, gx, gy, graphH, scale, 0, spike, Ui.withAlpha(0xFF8B9099, 0.85F)); // normal
        drawBars(g, gx, gy, graphH, scale, spike, 50F, 0xFFF5B83D);                    // spikes
        drawBars(g, gx, gy, graphH, scale, 50F, Float.MAX_VALUE, 0xFFF0616D);          // below 20 fps

        if (stats.isOn()) {
            int fy = gy + graphH + 3;
            String avg = "avg " + (filled == 0 ? "-" : Math.round(1000F / Math.max(0.01F, average)));
            // The 99th-percentile frame time turned into FPS; 25 ms gives a 1% low of 40.
            String low = "1% " + (filled == 0 ? "-" : Math.round(1000F / Math.max(0.01F, percentile(0.99F))));
            String max = "max " + (filled == 0 ? "-" : String.format("%.0f ms", worst));
            Ui.text(g, font, avg, PAD, fy, 0xFF8B9099, true);
            Ui.text(g, font, low, PAD + graphW / 2 - Ui.width(font, low) / 2, fy, 0xFF8B9099, true);
            Ui.text(g, font, max, width - PAD - Ui.width(font, max), fy, 0xFF8B9099, true);
        }
        // Sets the size again after drawing, matching measure, so it follows setting changes made
        // since the last measure.
        setSize(width, height);
    }

    private void sample() {
        long now = System.nanoTime();
        // The first call only records the timestamp, because no interval exists yet.
        if (last != 0L) {
            float ms = (now - last) / 1_000_000F;
            if (ms < 1000F) { // ignore pauses and loading stalls so they cannot flatten the scale
                frames[next] = ms;
                next = (next + 1) % SAMPLES;
                filled = Math.min(SAMPLES, filled + 1);
            }
        }
        last = now;
    }

    private void drawBars(GuiGraphicsExtractor g, int gx, int gy, int graphH, float scale, float from, float to, int color) {
        int count = 0;
        for (int i = 0; i < filled; i++) {
            // Walks from the oldest valid sample to the newest, wrapping around the ring, so the
            // newest bar lands at the right edge of the graph.
            float ms = frames[Math.floorMod(next - filled + i, SAMPLES)]; // oldest lands at the left edge
            if (ms < from || ms >= to) continue;
            float x = gx + SAMPLES - filled + i;
            // Each bar is at least one unit tall so tiny frames stay visible, and at most graphH
            // so frames slower than the scale are clamped at the top.
            float h = Math.max(1F, Math.min(graphH, graphH * ms / scale));
            boxes[count * 4] = x;
            boxes[count * 4 + 1] = gy + graphH - h;
            boxes[count * 4 + 2] = x + 1F;
            boxes[count * 4 + 3] = gy + graphH;
            count++;
        }
        Shapes.rects(g, boxes, count, color);
    }

    private float average() {
        if (filled == 0) return 0;
        float sum = 0;
        // Reading slots 0 to filled - 1 covers exactly the written samples: before the ring wraps
        // next equals filled, and after it every slot is valid.
        for (int i = 0; i < filled; i++) sum += frames[i];
        return sum / filled;
    }

    private float worst() {
        float worst = 0;
        for (int i = 0; i < filled; i++) worst = Math.max(worst, frames[i]);
        return worst;
    }

    private float percentile(float p) {
        System.arraycopy(frames, 0, sorted, 0, filled);
        Arrays.sort(sorted, 0, filled);
        // Picks the sample at index floor(filled * p), capped at the last one; with 120 samples
        // and p = 0.99 that is index 118 of the ascending sort.
        return sorted[Math.min(filled - 1, (int) (filled * p))];
    }
}
