/*
 * Draws the hotbar's glass backdrop and the highlight for the selected slot. The backdrop widens
 * toward whichever side the offhand slot occupies, as reported by offhandSide from the local
 * player's offhand item and main arm.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudRenderUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;

public final class HotbarStyle {
    private static final int OFFHAND_W = 29;

    private HotbarStyle() {
    }

    public static void background(GuiGraphicsExtractor g, float x, float y, float w, float h) {
        int side = offhandSide();
        // OFFHAND_W (29) is added on the offhand side only. For example, with the offhand on the
        // left, x = 100 and w = 182 give a panel from 71 to 282.
        float x1 = side < 0 ? x - OFFHAND_W : x;
        float x2 = side > 0 ? x + w + OFFHAND_W : x + w;
        HudRenderUtil.panel(g, x1, y, x2 - x1, h, 6.0F, true, 1.0F);
        HudRenderUtil.rim(g, x1, y, x2 - x1, h, 6.0F, 1.0F);
        if (side != 0) {
            // The divider sits 3.5 px outside the hotbar edge, inside the added strip, and is
            // inset 4.5 px at the top and bottom.
            float dx = side < 0 ? x - 3.5F : x + w + 3.5F;
            HudRenderUtil.bar(g, dx - 0.25F, y + 4.5F, 0.5F, h - 9.0F, HudRenderUtil.setAlpha(HudRenderUtil.TEXT_MUTED, 82));
        }
    }

    public static void selected(GuiGraphicsExtractor g, float x, float y, float w, float h) {
        Shapes.panel(g, x + 2.0F, y + 2.0F, x + w - 2.0F, y + h - 1.0F, 4.5F,
                Ui.withAlpha(Ui.accent(), 0.22F), Ui.withAlpha(Ui.accent(), 0.9F));
    }

    public static void offhand(GuiGraphicsExtractor g, float x, float y, float w, float h) {
    }

    private static int offhandSide() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || player.getOffhandItem().isEmpty()) {
            return 0;
        }
        // -1 means the offhand sits on the left and 1 on the right; 0 means there is no player or
        // the offhand is empty, so nothing is widened.
        return player.getMainArm().getOpposite() == HumanoidArm.LEFT ? -1 : 1;
    }
}
