package dev.zalvidor.client.mixin;

import dev.zalvidor.client.config.PerformancePreset;
import dev.zalvidor.client.gui.ClickGuiScreen;
import dev.zalvidor.client.gui.GoonScreen;
import dev.zalvidor.client.gui.StudioScreen;
import dev.zalvidor.client.gui.render.BackdropBlur;
import dev.zalvidor.client.modules.utility.Interface;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns off the accessibility onboarding, guards the graphics preset during a restore and supplies the
 * menu blur for ZalviDor screens.
 */
@Mixin(Options.class)
public class OptionsMixin {
    @Shadow public boolean onboardAccessibility;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void zalvidor$skipWelcome(CallbackInfo ci) {
        // Set at RETURN so it overrides whatever the constructor assigned, on every start.
        this.onboardAccessibility = false;
    }

    /**
     * Both methods are cancelled outright, so none of their setting changes happen during a
     * restore.
     */
    @Inject(method = {"setGraphicsPresetToCustom", "applyGraphicsPreset"}, at = @At("HEAD"), cancellable = true)
    private void zalvidor$restoreGraphics(CallbackInfo ci) {
        // Leave the graphics preset untouched while a performance preset is being restored.
        if (PerformancePreset.restoring()) ci.cancel();
    }

    /**
     * Uses the Interface blur on ZalviDor screens; panel screens get none when the backdrop blur is
     * available. Other screens keep Minecraft's value.
     */
    @Inject(method = "getMenuBackgroundBlurriness", at = @At("RETURN"), cancellable = true)
    private void zalvidor$blur(CallbackInfoReturnable<Integer> cir) {
        Minecraft mc = Minecraft.getInstance();
        // Without a client, a gui or a GoonScreen, the value the method computed is returned
        // unchanged.
        if (mc == null || mc.gui == null || !(mc.gui.screen() instanceof GoonScreen)) return;
        boolean panelGlass = mc.gui.screen() instanceof ClickGuiScreen || mc.gui.screen() instanceof StudioScreen;
        // Panel screens get 0 only while BackdropBlur is available. Otherwise they fall back to
        // the Interface blur like every other GoonScreen.
        cir.setReturnValue(panelGlass && BackdropBlur.available() ? 0 : Interface.blur());
    }
}
