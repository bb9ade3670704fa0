package dev.zalvidor.client.hud;

import dev.zalvidor.Goon;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.module.ModuleManager;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Renders every enabled {@link HudModule}, attached before the chat layer.
 */
public final class HudRenderer {

    /**
     * When true, extract still begins the UI frame but renders no module.
     */
    private static boolean hidden;

    private HudRenderer() {
    }

    public static void register() {
        // Insert via the Fabric HUD API so Goon widgets draw before chat.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Goon.id("hud"), HudRenderer::extract);
    }

    public static void toggleHidden() {
        hidden = !hidden;
    }

    /**
     * Ui.beginFrame runs before the skip check, so a frame is started on every HUD pass, even when
     * nothing is drawn.
     */
    private static void extract(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Start a new UI frame.
        Ui.beginFrame();
        // Skip entirely if hidden, no player yet, the F3 overlay is open, or the HUD editor is open.
        if (hidden || mc.player == null || mc.getDebugOverlay().showDebugScreen()
                || mc.gui.screen() instanceof HudEditorScreen) {
            return;
        }
        // Reset the anchor layout for this frame.
        HudModule.beginLayout(g.guiWidth(), g.guiHeight());
        // beginLayout must run before any renderAt so anchors start from this frame's screen size;
        // modules draw in layoutOrder's order.
        for (HudModule module : HudModule.layoutOrder(ModuleManager.hudModules())) {
            if (module.isEnabled() && module.isVisible(mc)) {
                module.renderAt(g, mc, g.guiWidth(), g.guiHeight(), false);
            }
        }
    }
}
