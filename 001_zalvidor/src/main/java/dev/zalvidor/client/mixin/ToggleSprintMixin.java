package dev.zalvidor.client.mixin;

import dev.zalvidor.client.modules.utility.UtilityModules;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets Toggle Sprint add sprint to the movement input the keyboard produced this tick. */
@Mixin(KeyboardInput.class)
public abstract class ToggleSprintMixin extends ClientInput {
    /** At TAIL, after vanilla has read the keys, so adjust sees this tick's presses. */
    @Inject(method = "tick", at = @At("TAIL"))
    private void zalvidor$toggleSprint(CallbackInfo ci) {
        keyPresses = UtilityModules.ToggleSprint.adjust(keyPresses);
    }
}
