package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvidor.client.modules.visual.WeatherChanger;

import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Only the rain and snow drawn on screen see Weather Changer's level; the level itself, the sky and
 * the weather sounds keep the real one.
 */
@Mixin(WeatherEffectRenderer.class)
public abstract class WeatherEffectRendererMixin {
    @WrapOperation(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;getRainLevel(F)F"))
    private float zalvidor$weather(Level level, float partialTick, Operation<Float> original) {
        return WeatherChanger.precipitation(original.call(level, partialTick));
    }
}
