/*
 * Reports every key press and typed character to InputActivity before vanilla handles them. After
 * vanilla's keyPress finishes, it passes the same key event to ModuleBindings.
 */
package dev.zalvidor.client.mixin;

import dev.zalvidor.client.input.InputActivity;
import dev.zalvidor.client.input.ModuleBindings;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records keyboard activity and dispatches module key bindings. */
@Mixin(KeyboardHandler.class)
public class KeyboardHandlerMixin {
    /**
     * HEAD runs before any vanilla early return, so every key press counts as activity.
     */
    @Inject(method = "keyPress", at = @At("HEAD"))
    private void goon$activity(long window, int action, KeyEvent event, CallbackInfo ci) {
        InputActivity.record(Minecraft.getInstance(), window);
    }
    @Inject(method = "charTyped", at = @At("HEAD"))
    private void goon$typingActivity(long window, CharacterEvent event, CallbackInfo ci) {
        InputActivity.record(Minecraft.getInstance(), window);
    }
    /**
     * TAIL injects only at the method's final return, so a keyPress path that returns earlier
     * never reaches ModuleBindings.
     */
    @Inject(method = "keyPress", at = @At("TAIL"))
    private void goon$moduleShortcut(long window, int action, KeyEvent event, CallbackInfo ci) {
        ModuleBindings.press(Minecraft.getInstance(), window, action, event);
    }
}
