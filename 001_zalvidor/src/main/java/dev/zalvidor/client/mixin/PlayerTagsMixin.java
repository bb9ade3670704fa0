package dev.zalvidor.client.mixin;

import dev.zalvidor.client.modules.visual.PlayerTags;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adds Player Tags' details to the name tag of each player as its render state is filled. */
@Mixin(EntityRenderer.class)
public abstract class PlayerTagsMixin {
    /** Other entities, and a missing name tag, pass unchanged. */
    @Inject(method = "getNameTag", at = @At("RETURN"), cancellable = true)
    private void zalvidor$playerTags(Entity entity, CallbackInfoReturnable<Component> cir) {
        if (entity instanceof Player player && cir.getReturnValue() != null)
            cir.setReturnValue(PlayerTags.decorate(player, cir.getReturnValue()));
    }
}
