/*
 * Cancels rendering of the minimap's built-in HUD module at the head of renderModule whenever
 * MinimapHud reports itself integrated, and leaves every other module to render normally.
 */
package dev.zalvidor.client.mixin.xaero;

import dev.zalvidor.client.modules.hud.MinimapHud;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.hud.Hud;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.module.HudModule;
import xaero.hud.render.HudRenderer;
import xaero.hud.render.module.ModuleRenderContext;

@Mixin(value = HudRenderer.class, remap = false)
public class XaeroHudMixin {

    @Inject(method = "renderModule", at = @At("HEAD"), cancellable = true)
    private void zalvidor$ownMinimap(HudModule<?> module, Hud hud, ModuleRenderContext context,
                                       GuiGraphicsExtractor g, float partialTick, CallbackInfo ci) {
        // This is an identity comparison with the built-in minimap constant; when not integrated,
        // the callback is left alone and the original method draws the minimap as usual.
        if (MinimapHud.integrated() && module == BuiltInHudModules.MINIMAP) {
            ci.cancel();
        }
    }
}
