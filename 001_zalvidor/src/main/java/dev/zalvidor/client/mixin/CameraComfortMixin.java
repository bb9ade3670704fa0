/*
 * Lets CameraComfort adjust the options render state that the game renderer builds each time it
 * extracts options.
 */
package dev.zalvidor.client.mixin;

import dev.zalvidor.client.modules.visual.CameraComfort;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.GameRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies camera comfort settings after vanilla has filled the options render state. */
@Mixin(GameRenderer.class)
public abstract class CameraComfortMixin {
    @Shadow @Final private GameRenderState gameRenderState;

    /**
     * TAIL places the call after vanilla's own writes, so the values CameraComfort sets are the
     * ones that remain.
     */
    @Inject(method = "extractOptions", at = @At("TAIL"))
    private void goon$cameraOptions(CallbackInfo ci) {
        CameraComfort.apply(gameRenderState.optionsRenderState);
    }
}
