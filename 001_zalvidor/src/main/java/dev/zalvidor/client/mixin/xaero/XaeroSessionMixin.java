/*
 * Keeps the minimap visible behind HudEditorScreen by rewriting the result of
 * getHideMinimapUnderScreen to false while that screen is open.
 */
package dev.zalvidor.client.mixin.xaero;

import dev.zalvidor.client.gui.HudEditorScreen;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.hud.minimap.module.MinimapSession;

@Mixin(value = MinimapSession.class, remap = false)
public class XaeroSessionMixin {

    @Inject(method = "getHideMinimapUnderScreen", at = @At("RETURN"), cancellable = true)
    private void zalvidor$editorPreview(CallbackInfoReturnable<Boolean> cir) {
        // Any other screen, or none, leaves the method's original answer in place.
        if (Minecraft.getInstance().gui.screen() instanceof HudEditorScreen) {
            cir.setReturnValue(false);
        }
    }
}
