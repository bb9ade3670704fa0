/*
 * Puts the mod's Backdrop behind GoonScreen screens in place of the vanilla panorama. It hooks the
 * start of Screen.extractPanorama and cancels it when the backdrop was drawn.
 */
package dev.zalvidor.client.mixin;

import dev.zalvidor.client.gui.GoonScreen;
import dev.zalvidor.client.gui.render.Backdrop;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Behind the mod's menus, the chosen Backdrop (Goon, custom image, solid) takes the panorama's place. */
@Mixin(Screen.class)
public abstract class BackdropMixin {
    /** Vanilla screens, and the Panorama setting, keep the vanilla panorama. */
    @Inject(method = "extractPanorama", at = @At("HEAD"), cancellable = true)
    private void zalvidor$backdrop(GuiGraphicsExtractor graphics, float partialTick, CallbackInfo ci) {
        // The cast through Object lets the mixin test its target's real type. Vanilla drawing runs
        // on when the screen isn't a GoonScreen or Backdrop.draw returns false.
        if ((Object) this instanceof GoonScreen && Backdrop.draw(graphics)) ci.cancel();
    }
}
