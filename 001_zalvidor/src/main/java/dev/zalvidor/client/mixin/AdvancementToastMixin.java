/*
 * Hooks the advancement toast constructor so that each advancement the client builds a toast for
 * is passed to AdventureLog.
 */
package dev.zalvidor.client.mixin;

import dev.zalvidor.client.tracker.AdventureLog;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.components.toasts.AdvancementToast;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Logs each advancement when its toast is created. */
@Mixin(AdvancementToast.class)
public class AdvancementToastMixin {
    /**
     * RETURN runs after the constructor body, so the toast is fully built when the log is updated.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void zalvidor$logAdvancement(AdvancementHolder advancement, CallbackInfo ci) {
        AdventureLog.onAdvancement(advancement);
    }
}
