/*
 * Hooks getEnabled() in two crafting handler classes of an inventory mod and answers false there.
 */
package dev.zalvidor.client.mixin.ipn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes the continuous and cutter crafting handlers always report themselves as disabled.
 */
@Mixin(targets = {
        "org.anti_ad.mc.ipnext.event.ContinuousCraftingHandler",
        "org.anti_ad.mc.ipnext.event.CutterCraftingHandlerBase"
}, remap = false)
public abstract class AutoCraftingMixin {

    @Inject(method = "getEnabled()Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void zalvidor$noAutoCrafting(CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels at the head, so the original getEnabled body and its
        // config lookup never run.
        cir.setReturnValue(false);
    }
}
