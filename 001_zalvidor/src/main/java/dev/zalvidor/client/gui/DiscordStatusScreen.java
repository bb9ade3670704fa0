/*
 * Shows Discord Rich Presence status from DiscordPresence in a fixed 440 by 230 scaled panel, with
 * Reconnect and Done buttons. Drawing and clicking share s, x and y from init. The buttons add no
 * hit list; mouseClicked tests hard-coded rectangles that must match the drawn positions and
 * sizes.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.social.DiscordPresence;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Small status panel for Discord Rich Presence with an explicit reconnect action. */
public final class DiscordStatusScreen extends Screen implements GoonScreen {
    private final Screen parent;
    private float s, x, y;

    public DiscordStatusScreen(Screen parent) { super(Component.literal("Discord presence")); this.parent = parent; }

    @Override protected void init() {
        s = Ui.menuScale(width, height);
        // Centres the panel in scaled units; all text offsets are relative to x and y.
        x = (width / s - 440f) / 2f;
        y = (height / s - 230f) / 2f;
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        g.pose().pushMatrix(); g.pose().scale(s, s);
        Ui.roundOutline(g, x, y, x + 440, y + 230, 12, 0xFF383A40, 0xFF18191C);
        Ui.scaledBold(g, font, "Discord presence", x + 22, y + 20, 1.6f, 0xFFF4F5F7);
        text(g, "Show Goon Client on your Discord profile.", 22, 49);
        Ui.roundRect(g, x + 22, y + 76, x + 418, y + 119, 7, 0xFF141517);
        // The status line is cut to 370 units so long messages stay inside the 396-wide box.
        GoonFont.draw(g, Ui.ellipsize(DiscordPresence.status(), 370, 8.5f, GoonFont.Weight.BOLD), x + 34, y + 91, 8.5f, GoonFont.Weight.BOLD, 0xFFF4F5F7, false);
        text(g, "Application ID: " + DiscordPresence.applicationId(), 22, 132);
        // A blank last failure shows a setup hint instead; otherwise the failure text replaces it,
        // shortened to 390 units.
        String detail = DiscordPresence.lastFailure().isBlank() ? "Keep Discord desktop open while playing." : DiscordPresence.lastFailure();
        text(g, Ui.ellipsize(detail, 390, 7.5f, GoonFont.Weight.REGULAR), 22, 145);
        text(g, "Discord Settings → Activity Privacy → Share activity", 22, 155);
        text(g, "Server addresses, coordinates and account tokens stay private.", 22, 172);
        // The pointer is divided by s so hover matches the scaled pose.
        Menus.button(g, "Reconnect", x + 22, y + 192, 110, (int)(mx / s), (int)(my / s), 1f, Menus.Style.NORMAL);
        Menus.button(g, "Done", x + 338, y + 192, 80, (int)(mx / s), (int)(my / s), 1f, Menus.Style.NORMAL);
        g.pose().popMatrix();
    }

    /**
     * Offsets are relative to the panel origin, unlike the absolute coordinates used by
     * GoonFont.draw.
     */
    private void text(GuiGraphicsExtractor g, String value, float px, float py) {
        GoonFont.draw(g, value, x + px, y + py, 8.5f, GoonFont.Weight.REGULAR, 0xFF8B9099, false);
    }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // These rectangles mirror the Reconnect button (110 wide) and Done button (80 wide), both
        // 24 high; moving either button means changing both places.
        if (e.button() == 1 && Ui.inside(e.x() / s, e.y() / s, x + 22, y + 192, x + 132, y + 216)) { DiscordPresence.reconnect(); return true; }
        if (e.button() == 1 && Ui.inside(e.x() / s, e.y() / s, x + 338, y + 192, x + 418, y + 216)) { onClose(); return true; }
        return super.mouseClicked(e, doubleClick);
    }
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
