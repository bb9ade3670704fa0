/*
 * Multiplies the scale that GuiUtils.getMinimapScale returns by MinimapHud.mapScale(), so 2 times
 * 1.5 gives 3; XaeroAutoSizeMixin divides that factor back out for auto sizing.
 */
package dev.zalvidor.client.mixin.xaero;

import dev.zalvidor.client.modules.hud.MinimapHud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "xaero.hud.gui.util.GuiUtils", remap = false)
public class XaeroScaleMixin {

    @Inject(method = "getMinimapScale", at = @At("RETURN"), cancellable = true)
    private static void zalvidor$scale(CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(cir.getReturnValueF() * MinimapHud.mapScale());
    }
}
