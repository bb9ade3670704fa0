package dev.zalvidor.client.mixin;

import dev.zalvidor.client.modules.inventory.ItemGuard;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Item Guard stops the drop key (Q, Ctrl+Q) throwing a protected held item. */
@Mixin(LocalPlayer.class)
public abstract class ItemGuardDropMixin {
    /** Cancelled at HEAD with false, as if nothing could be dropped, so the stack stays in hand. */
    @Inject(method = "drop", at = @At("HEAD"), cancellable = true)
    private void zalvidor$guardDrop(boolean fullStack, CallbackInfoReturnable<Boolean> cir) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        if (ItemGuard.blockDrop(self, self.getInventory().getSelectedItem())) cir.setReturnValue(false);
    }
}
