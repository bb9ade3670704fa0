/*
 * Invalidates the performance notebook's frame boundary whenever the game window loses focus.
 */
package dev.zalvidor.client.mixin;

import com.mojang.blaze3d.platform.Window;

import dev.zalvidor.client.tracker.PerformanceNotebook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Invalidates the performance notebook's frame boundary when the window loses focus. */
@Mixin(Window.class)
public class NotebookFocusMixin {
    @Inject(method = "onFocus", at = @At("HEAD"))
    private void zalvidor$notebookFocus(boolean focused, CallbackInfo ci) {
        // Regaining focus does nothing here.
        if (!focused) PerformanceNotebook.invalidateBoundary();
    }
}
