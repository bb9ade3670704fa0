package dev.zalvidor.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;

import org.joml.Matrix3x2fStack;

public final class ChatFootprint {

    /**
     * visible is the last completed measurement and is read by the layout; collecting accumulates
     * fills during the current chat draw. Both stay unchanged while the chat screen is open.
     */
    private static HudLayout.Rect visible, collecting;

    private ChatFootprint() {}

    /** Called once per HUD frame, before any element is laid out. */
    public static void beginFrame() {
        Minecraft mc = Minecraft.getInstance();
        // With no world loaded there is no chat panel, so both measurements are dropped.
        if (mc.level == null) {
            visible = null;
            collecting = null;
        } else if (!(mc.gui.screen() instanceof ChatScreen)) {
            // Chat closed: publish this frame's measurement and start a new one.
            visible = collecting;
            collecting = null;
        }
    }

    /** Actual drawn area of the native chat panel, valid while it is closed. */
    public static HudLayout.Rect visible() {
        return visible;
    }

    /**
     * Samples the panel's backdrop while chat is drawn. Every wide black fill
     * in the chat draw is merged into one screen-space rectangle, including the
     * effect of the current pose transform.
     */
    public static void record(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        // Only fills that sit outside the chat screen, are wider than 12 px, have positive height,
        // are pure black and have alpha of at least 2 count as panel backdrop.
        if (Minecraft.getInstance().gui.screen() instanceof ChatScreen || x1 - x0 <= 12
                || y1 <= y0 || (color & 0x00FFFFFF) != 0 || color >>> 24 < 2) {
            return;
        }
        // Transform the fill into screen coordinates.
        Matrix3x2fStack p = g.pose();
        // Only scale (m00, m11) and translation (m20, m21) are applied, so rotation or shear in
        // the pose is ignored. Floor on the near edge and ceil on the far edge cover partial
        // pixels, e.g. m00 = 0.5, x0 = 3, m20 = 10 gives left = floor(11.5) = 11.
        int left = (int) Math.floor(p.m00() * x0 + p.m20());
        int top = (int) Math.floor(p.m11() * y0 + p.m21());
        int right = (int) Math.ceil(p.m00() * x1 + p.m20());
        int bottom = (int) Math.ceil(p.m11() * y1 + p.m21());
        // Union with the fills already seen this frame, so the result is one bounding box.
        if (collecting != null) {
            left = Math.min(left, collecting.x());
            top = Math.min(top, collecting.y());
            right = Math.max(right, collecting.x() + collecting.width());
            bottom = Math.max(bottom, collecting.y() + collecting.height());
        }
        collecting = new HudLayout.Rect(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }
}
