package dev.zalvidor.client.mixin;

import dev.zalvidor.client.modules.utility.SoundControl;
import dev.zalvidor.client.modules.utility.SoundInspector;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Sounds as they are played: the Sound Inspector sees each request, Sound Control scales each volume. */
@Mixin(SoundEngine.class)
public abstract class SoundEngineMixin {
    @Inject(method = "play", at = @At("HEAD"))
    private void zalvidor$inspect(SoundInstance sound, CallbackInfo ci) {
        SoundInspector.record(sound);
    }

    /**
     * The engine's own volume times the gain for this event; it also runs when a category volume
     * is refreshed, so a changed level reaches sounds already playing. Gain 0.35 turns 0.8 into 0.28.
     */
    @Inject(method = "calculateVolume(Lnet/minecraft/client/resources/sounds/SoundInstance;)F",
            at = @At("RETURN"), cancellable = true)
    private void zalvidor$gain(SoundInstance sound, CallbackInfoReturnable<Float> cir) {
        float gain = SoundControl.gain(sound.getIdentifier());
        if (gain != 1.0F) cir.setReturnValue(cir.getReturnValueF() * gain);
    }
}
