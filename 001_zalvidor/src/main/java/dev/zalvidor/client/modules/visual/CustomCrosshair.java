/*
 * Replaces the vanilla crosshair HUD element with a renderer that hands drawing back to vanilla
 * while the module is off, the debug screen is open, there is no player or the player is
 * spectating. Otherwise it draws its own shape, and only in first person. draw builds every shape
 * as a list of rectangles in physical window pixels, then scales the pose by one over the GUI
 * scale so each edge falls on a real pixel. The outline pass runs before the fill pass, so the
 * fill sits on top. The colour comes from colour(), which switches to red while the crosshair is
 * on a hostile mob.
 */
package dev.zalvidor.client.modules.visual;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.monster.Enemy;

/**
 * Replaces the vanilla crosshair: the classic cross/plus (default), a lone dot, a cross with a
 * centre dot, a circle, or a T. Every choice is re-rendered through the Fabric HUD API
 * crosshair override, so all pixels follow your colour and thickness settings.
 */
public class CustomCrosshair extends Module {

    /**
     * Set by the constructor; the registered renderer reads it on every frame, so toggling the
     * module or changing settings needs no re-registration.
     */
    private static CustomCrosshair instance;

    private final ModeSetting style =
            add(new ModeSetting("style", "Style", "Cross", "Cross", "Cross + Dot", "Dot", "Circle", "T"));

    private final NumberSetting size = add(new NumberSetting("size", "Length", 5.0, 1.0, 14.0, 1.0));

    private final NumberSetting gap = add(new NumberSetting("gap", "Gap", 2.0, 0.0, 10.0, 1.0));

    private final NumberSetting thickness =
            add(new NumberSetting("thickness", "Thickness", 2.0, 1.0, 5.0, 1.0));

    private final ModeSetting color = add(new ModeSetting("color", "Colour", "White", "White", "Accent", "Green", "Yellow", "Cyan", "Pink"));

    private final BooleanSetting outline =
            add(new BooleanSetting("outline", "Dark outline", true));

    private final BooleanSetting hostile =
            add(new BooleanSetting("hostile", "Red when aiming at a hostile mob", true));

    public CustomCrosshair() {
        super("crosshair", "Custom Crosshair", "Your own crosshair: style, size, gap, thickness and colour",
                Category.VISUAL, false);
        instance = this;
    }

    /** Registers the override. */
    public static void register() {
        // The callback receives vanilla's renderer as original and keeps it for the fallback
        // cases.
        HudElementRegistry.replaceElement(
                VanillaHudElements.CROSSHAIR,
                original ->
                        (g, tickCounter) -> {
                            Minecraft mc = Minecraft.getInstance();
                            if (instance == null
                                    || !instance.isEnabled()
                                    || mc.getDebugOverlay().showDebugScreen()
                                    || mc.player == null
                                    || mc.player.isSpectator()) {
                                // Returning right after vanilla has drawn means a custom crosshair
                                // is never layered on top of the vanilla one.
                                original.extractRenderState(g, tickCounter);
                                return;
                            }
                            // First person only: outside first person no crosshair is drawn.
                            if (mc.options.getCameraType().isFirstPerson()) {
                                instance.draw(g, mc);
                            }
                        });
    }

    private int colour(Minecraft mc) {
        // Checked before the colour setting, so the hostile red overrides any chosen colour.
        if (hostile.isOn() && mc.crosshairPickEntity instanceof Enemy) {
            return 0xFFF0616D;
        }
        // Any mode string not listed, including "White", falls through to opaque white.
        return switch (color.get()) {
            case "Accent" -> Ui.accent();
            case "Green" -> 0xFF4ADE80;
            case "Yellow" -> 0xFFFFD84D;
            case "Cyan" -> 0xFF4DE1FF;
            case "Pink" -> 0xFFFF6BCB;
            default -> 0xFFFFFFFF;
        };
    }

    private void draw(GuiGraphicsExtractor g, Minecraft mc) {
        // Clamped to 1 so the division by scale in the pose transform can never divide by zero.
        int scale = Math.max(1, mc.getWindow().getGuiScale());
        // One unit per three GUI-scale pixels, at least one pixel.
        int unit = Math.max(1, scale / 3);
        // The centre is taken in physical pixels: a GUI width of 960 at scale 2 gives cx = 960.
        int cx = g.guiWidth() * scale / 2;
        int cy = g.guiHeight() * scale / 2;
        int length = size.intValue() * unit;
        int space = gap.intValue() * unit;
        int t = thickness.intValue() * unit;
        // The thickness is split around the centre line with the odd pixel on the high side: t = 3
        // gives lo = 1 and hi = 2, covering cy - 1 up to cy + 2.
        int lo = t / 2;
        int hi = t - lo;
        int fill = colour(mc);
        List<int[]> rects = new ArrayList<>(); // {x1, y1, x2, y2}

        String s = style.get();
        boolean arms = !s.equals("Dot") && !s.equals("Circle");
        if (arms) {
            // Plus-style arms: left, right, bottom (and top for the classic cross).
            rects.add(new int[] {cx - space - length, cy - lo, cx - space, cy + hi});
            // The right and bottom arms are shifted by t % 2 to balance that odd pixel. With t =
            // 3, gap 2 and length 5, the left arm ends at cx - 2 and the right arm starts at cx +
            // 3, leaving one free pixel on each side of the centre band.
            rects.add(new int[] {cx + space + t % 2, cy - lo, cx + space + length + t % 2, cy + hi});
            rects.add(new int[] {cx - lo, cy + space + t % 2, cx + hi, cy + space + length + t % 2});
            if (!s.equals("T")) {
                rects.add(new int[] {cx - lo, cy - space - length, cx + hi, cy - space});
            }
        }
        if (s.equals("Dot") || s.equals("Cross + Dot")) {
            // The dot is at least two units wide, or as wide as the arms, and is centred the same
            // way: d = 3 spans cx - 1 to cx + 2.
            int d = Math.max(2 * unit, t);
            rects.add(new int[] {cx - d / 2, cy - d / 2, cx - d / 2 + d, cy - d / 2 + d});
        }
        if (s.equals("Circle")) {
            // The circle passes through where the arm tips would be, so the gap and length
            // settings also size it.
            int radius = space + length;
            // About four samples per pixel of radius, and at least 24, so the small squares
            // overlap into a ring: radius 7 gives 28 steps.
            int steps = Math.max(24, radius * 4);
            for (int i = 0; i < steps; i++) {
                double angle = i * 2 * Math.PI / steps;
                int px = cx + (int) Math.round(Math.cos(angle) * radius);
                int py = cy + (int) Math.round(Math.sin(angle) * radius);
                rects.add(new int[] {px - lo, py - lo, px + hi, py + hi});
            }
        }

        // The push and pop keep the 1/scale transform from leaking into later HUD drawing.
        g.pose().pushMatrix();
        g.pose().scale(1f / scale, 1f / scale);
        if (outline.isOn()) {
            for (int[] r : rects) {
                // Each rectangle is grown by one unit on every side in translucent black, which
                // leaves a dark border after the fill is drawn over it.
                g.fill(r[0] - unit, r[1] - unit, r[2] + unit, r[3] + unit, 0x99000000);
            }
        }
        for (int[] r : rects) {
            g.fill(r[0], r[1], r[2], r[3], fill);
        }
        g.pose().popMatrix();
    }
}
