/*
 * Forwards cooldown starts and removals on the local player's ItemCooldowns to CooldownTracker.
 * Both hooks run at the head of the vanilla method, so the tracker sees the group and tick count
 * before vanilla applies the change.
 */
package dev.zalvidor.client.mixin;

import dev.zalvidor.client.tracker.CooldownTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemCooldowns;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports the local player's item cooldown starts and removals to CooldownTracker.
 */
@Mixin(ItemCooldowns.class)
public abstract class ItemCooldownsMixin {
    @Inject(method = "addCooldown(Lnet/minecraft/resources/Identifier;I)V", at = @At("HEAD"))
    private void zalvidor$started(Identifier group, int ticks, CallbackInfo ci) {
        // Cooldown objects that belong to anyone other than the local player are ignored.
        if (isLocal()) CooldownTracker.started(group, ticks);
    }

    @Inject(method = "removeCooldown", at = @At("HEAD"))
    private void zalvidor$removed(Identifier group, CallbackInfo ci) {
        if (isLocal()) CooldownTracker.removed(group);
    }

    private boolean isLocal() {
        Minecraft mc = Minecraft.getInstance();
        // This is an identity check: the cast to Object lets the mixin's this be compared with the
        // player's ItemCooldowns instance. It is false when there is no client instance or no
        // player.
        return mc != null && mc.player != null && (Object) this == mc.player.getCooldowns();
    }
}
