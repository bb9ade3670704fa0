/*
 * Intercepts screen and overlay changes on the Gui, replacing some vanilla and minimap screens
 * with Goon's own and telling PerformanceNotebook about each new screen or overlay.
 */
package dev.zalvidor.client.mixin;

import dev.zalvidor.client.gui.GoonOptionsScreen;
import dev.zalvidor.client.gui.GoonPauseScreen;
import dev.zalvidor.client.gui.GoonTitleScreen;
import dev.zalvidor.client.gui.HudEditorScreen;
import dev.zalvidor.client.modules.hud.MinimapHud;
import dev.zalvidor.client.modules.utility.Interface;
import dev.zalvidor.client.tracker.PerformanceNotebook;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public class GuiMixin {
    /** Swaps vanilla and minimap menus for Goon's own screens as they are opened. */
    @ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
    private Screen zalvidor$menus(Screen screen) {
        // Any non-null screen, including one replaced below, marks a boundary; closing a screen
        // with null does not.
        if (screen != null) PerformanceNotebook.invalidateBoundary();
        // The minimap edit screen is matched by class name, so no compile-time dependency is
        // needed; the screen still open becomes the editor's parent.
        if (screen != null && MinimapHud.integrated() && screen.getClass().getName()
                .equals("xaero.common.gui.GuiEditMode")) return new HudEditorScreen(
                Minecraft.getInstance().gui.screen());
        // Options screens are replaced regardless of the Interface settings, and they keep the
        // screen they would return to.
        if (screen instanceof OptionsScreen options)
            return new GoonOptionsScreen(options.getLastScreen());
        if (screen instanceof TitleScreen && Interface.customMainMenu())
            return new GoonTitleScreen();
        // A pause screen that does not show its menu stays vanilla; these checks run in order and
        // the first match wins.
        if (screen instanceof PauseScreen pause && pause.showsPauseMenu()
                && Interface.customPauseMenu()) return new GoonPauseScreen();
        return screen;
    }

    @Inject(method = "setOverlay", at = @At("HEAD"))
    private void zalvidor$notebookOverlay(Overlay overlay, CallbackInfo ci) {
        // Removing an overlay by passing null leaves the boundary alone.
        if (overlay != null) PerformanceNotebook.invalidateBoundary();
    }
}
