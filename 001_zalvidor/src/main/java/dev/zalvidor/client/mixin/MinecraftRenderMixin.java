/*
 * Hooks the client's renderFrame at both ends and forces on the GPU utilization timer when
 * HardwareUsage asks for it. At the head of each frame, PerformanceNotebook and five render caches
 * are told a frame is starting, and at the tail the notebook closes that frame. Pausing the game
 * invalidates the notebook's frame boundary.
 */
package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvidor.client.gui.render.BackdropBlur;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.gui.render.Logo;
import dev.zalvidor.client.hud.ChatFootprint;
import dev.zalvidor.client.modules.hud.HardwareUsage;
import dev.zalvidor.client.tracker.PerformanceNotebook;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenEntries;
import net.minecraft.client.gui.components.debug.DebugScreenEntryList;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hooks the client's frame boundary for GPU timing, per-frame render caches and the performance notebook. */
@Mixin(Minecraft.class)
public class MinecraftRenderMixin {
    /** Also enables GPU utilization timing while Hardware Usage needs it. */
    @WrapOperation(method = "renderFrame",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/debug/DebugScreenEntryList;isCurrentlyEnabled(Lnet/minecraft/resources/Identifier;)Z"))
    private boolean zalvidor$gpuTimer(DebugScreenEntryList entries, Identifier id,
                                        Operation<Boolean> original) {
        // Any entry vanilla already enables stays enabled, and other ids pass through unchanged.
        // For GPU_UTILIZATION with the debug entry off, the result follows
        // HardwareUsage.needsGpuTiming().
        return original.call(entries, id)
                || (id.equals(DebugScreenEntries.GPU_UTILIZATION) && HardwareUsage.needsGpuTiming());
    }

    /**
     * Runs before any vanilla rendering in the frame. The notebook's beginFrame is called first,
     * then each cache's beginFrame in turn.
     */
    @Inject(method = "renderFrame", at = @At("HEAD"))
    private void zalvidor$releaseOldFonts(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        PerformanceNotebook.beginFrame(mc);
        BackdropBlur.beginFrame();
        ChatFootprint.beginFrame();
        GoonFont.beginFrame();
        Icons.beginFrame();
        Logo.beginFrame();
    }

    /** Ends the notebook frame once the frame has been rendered. */
    @Inject(method = "renderFrame", at = @At("TAIL"))
    private void zalvidor$notebookBoundary(CallbackInfo ci) {
        // Pairs with the beginFrame call at the head of renderFrame, but only on the path that
        // reaches the final return.
        PerformanceNotebook.endFrame(Minecraft.getInstance());
    }

    @Inject(method = "pauseGame", at = @At("HEAD"))
    private void zalvidor$notebookPause(boolean showMenu, CallbackInfo ci) {
        // Called before vanilla pauses, whether or not the pause menu will be shown.
        PerformanceNotebook.invalidateBoundary();
    }
}
