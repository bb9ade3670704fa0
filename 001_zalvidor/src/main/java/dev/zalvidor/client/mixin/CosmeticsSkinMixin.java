/*
 * Passes every PlayerInfo.getSkin result through Cosmetics.skin with the player's profile id, and
 * whatever comes back is the skin used.
 */
package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvidor.client.cosmetics.Cosmetics;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Each player's skin, as it is looked up, carries the cape Cosmetics chose for them. */
@Mixin(PlayerInfo.class)
public abstract class CosmeticsSkinMixin {
    @ModifyReturnValue(method = "getSkin", at = @At("RETURN"))
    private PlayerSkin zalvidor$cape(PlayerSkin skin) {
        // The cast through Object reaches this PlayerInfo so its profile id can be read.
        return Cosmetics.skin(((PlayerInfo) (Object) this).getProfileId(), skin);
    }
}
