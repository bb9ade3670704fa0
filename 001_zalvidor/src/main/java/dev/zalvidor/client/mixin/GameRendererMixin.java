package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvidor.client.gui.render.BackdropBlur;
import dev.zalvidor.client.modules.visual.Fullbright;
import dev.zalvidor.client.modules.visual.Zoom;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.GameRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fullbright's lightmap, Zoom's field of view, and the shared backdrop blur's capture and release. */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    @Shadow @Final private GameRenderState gameRenderState;

    /** At TAIL, so Fullbright raises the night vision vanilla has just extracted. */
    @Inject(method = "extractLightmap", at = @At("TAIL"))
    private void zalvidor$fullbright(float partialTick, CallbackInfo ci) {
        Fullbright.apply(gameRenderState.lightmapRenderState);
    }

    /** The field of view as vanilla computed it, divided by the zoom factor (70 at 4x gives 17.5). */
    @ModifyReturnValue(method = "getFov", at = @At("RETURN"))
    private float zalvidor$zoom(float fov) {
        return Zoom.modifyFov(fov);
    }

    /**
     * Once the GUI is extracted, the panels that asked for blur are known; the main target is
     * blurred now, before the GUI is drawn over it and samples it.
     */
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/render/GuiRenderer;render(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V"))
    private void zalvidor$captureBlur(CallbackInfo ci) {
        BackdropBlur.capture();
    }

    @Inject(method = "close", at = @At("HEAD"))
    private void zalvidor$releaseBlur(CallbackInfo ci) {
        BackdropBlur.close();
    }
}
