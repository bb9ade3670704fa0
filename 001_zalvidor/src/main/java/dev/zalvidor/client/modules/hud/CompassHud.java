package dev.zalvidor.client.modules.hud;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.mixin.BossHealthOverlayAccessor;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * A heading strip: letters, the intercardinal points in grey, tick marks every fifteen degrees, and the exact heading.
 * Waypoints show up as diamonds in their own colour along the strip when they're roughly where you're looking.
 */
public class CompassHud extends HudModule {
    /**
     * Indexed by normalised angle / 45. Index 0 is south because yaw 0 faces south.
     */
    private static final String[] LABELS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"}; // 45° steps

    private final NumberSetting width = add(new NumberSetting("width", "Width", 200, 120, 360, 10, "px"));
    private final BooleanSetting waypoints = add(new BooleanSetting("waypoints", "Waypoint markers", true));
    private final BooleanSetting degrees = add(new BooleanSetting("degrees", "Show heading", true));

    public CompassHud() {
        super("compass", "Compass", "Heading strip with waypoint and death markers", Category.HUD, false,
                HudPosition.topCenter(0, 2));
    }

    @Override
    protected int dynamicOffsetY(Minecraft mc) {
        // When centred at the top, where the boss bars are, shift down below them.
        HudPosition position = position();
        // This only applies when anchored exactly top-centre; any other anchor gets no offset.
        if (position.anchorY() == 0.0 && position.anchorX() == 0.5) {
            int bars = ((BossHealthOverlayAccessor) mc.gui.hud.getBossOverlay()).zalvidor$getEvents().size();
            // Each boss bar takes 19 px: two bars push the compass down 38.
            return bars * 19;
        }
        return 0;
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        int strip = 14;
        // This height must match what render sets. The strip height of 14 is repeated there.
        setSize(width.intValue(), strip + (degrees.isOn() ? mc.font.lineHeight + 2 : 0));
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        Font font = mc.font;
        int w = width.intValue();
        int strip = 14;
        float yaw = mc.player != null ? Mth.wrapDegrees(mc.player.getYRot()) : 0f;
        int center = w / 2;

        Ui.roundRect(g, 0, 0, w, strip, 4, 0xB4111214);
        g.enableScissor(0, 0, w, strip);

        // Draw every tick between yaw±90, so the strip reads as continuous as you turn.
        int start = (int) Math.floor((yaw - 90) / 15) * 15;
        for (int angle = start; angle <= yaw + 90; angle += 15) {
            // ±90° maps to ±center px. With width 200, a point 45° off sits 50 px from the middle.
            int x = center + Math.round((angle - yaw) / 90f * center);
            // floorMod keeps negative angles in 0–359, so −45 becomes 315 and reads "SE".
            int normalized = Math.floorMod(angle, 360);
            if (normalized % 45 == 0) {
                String label = LABELS[normalized / 45];
                // North is red, cardinals white, intercardinals grey.
                int color = label.equals("N") ? 0xFFF0616D : label.length() == 1 ? 0xFFF4F5F7 : 0xFF8B9099;
                Ui.text(g, font, label, x - Ui.width(font, label) / 2, 3, color, true);
            } else {
                g.fill(x, 5, x + 1, 9, 0x59FFFFFF);
            }
        }

        // Waypoints in this dimension, when they're close enough to the centre line to be visible at all.
        if (waypoints.isOn() && mc.player != null && mc.level != null) {
            String dimension = mc.level.dimension().identifier().toString();
            for (Waypoint waypoint : WaypointManager.inDimension(dimension)) {
                double dx = waypoint.x() + 0.5 - mc.player.getX();
                double dz = waypoint.z() + 0.5 - mc.player.getZ();
                // The yaw that would point straight at it (yaw 0 faces south, +Z).
                float bearing = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
                float diff = Mth.wrapDegrees(bearing - yaw);
                // Anything more than 90° off-centre would land outside the strip.
                if (Math.abs(diff) <= 90) {
                    int x = center + Math.round(diff / 90f * center);
                    diamond(g, x, strip - 3, waypoint.color());
                }
            }
        }

        // The clip ends before the heading text, which sits below the strip and would otherwise be
        // cut off.
        g.disableScissor();

        // The fixed centre line, in accent.
        g.fill(center, 1, center + 1, strip - 1, Ui.accent());

        int height = strip;
        if (degrees.isOn()) {
            // yaw is wrapped to [−180, 180), so yaw + 180 lies in 0–360. Rounding to 360 is folded
            // back to 0, and yaw 0 (south) reads 180°.
            String heading = (Math.round(yaw + 180) % 360) + "°"; // north = 0°
            Ui.text(g, font, heading, center - Ui.width(font, heading) / 2, strip + 2, 0xFF8B9099, true);
            height += font.lineHeight + 2;
        }
        setSize(w, height);
    }

    /**
     * Three stacked rectangles 3, 5 and 7 px wide form a diamond centred on (x, y).
     */
    private static void diamond(GuiGraphicsExtractor g, int x, int y, int color) {
        g.fill(x - 1, y - 3, x + 2, y + 3, color);
        g.fill(x - 2, y - 2, x + 3, y + 2, color);
        g.fill(x - 3, y - 1, x + 4, y + 1, color);
    }
}
