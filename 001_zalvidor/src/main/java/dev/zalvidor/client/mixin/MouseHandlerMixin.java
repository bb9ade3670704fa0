/*
 * Reports mouse buttons, movement and scrolling to InputActivity, and after vanilla handles a
 * button it reports that event to ClickHistory. With no screen open, the scroll wheel goes first
 * to Zoom, which can consume it. Every look turn is scaled by Zoom's sensitivity, then applied
 * either to Freelook or to the player.
 */
package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvidor.client.input.InputActivity;
import dev.zalvidor.client.modules.visual.Freelook;
import dev.zalvidor.client.modules.visual.Zoom;
import dev.zalvidor.client.tracker.ClickHistory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    @Inject(method = "onButton", at = @At("HEAD"))
    private void goon$buttonActivity(long window, MouseButtonInfo button, int action, CallbackInfo ci) {
        InputActivity.record(Minecraft.getInstance(), window);
    }

    @Inject(method = "onMove", at = @At("HEAD"))
    private void goon$moveActivity(long window, double x, double y,
                                   double dx, double dy, CallbackInfo ci) {
        // Tiny motion does not count: dx 0.00005 with dy 0.00003 sums to 0.00008, which is under
        // the threshold, so nothing is recorded.
        if (Math.abs(dx) + Math.abs(dy) > 0.0001) InputActivity.record(Minecraft.getInstance(), window);
    }

    /** Passes each mouse button event to the click history. */
    @Inject(method = "onButton", at = @At("TAIL"))
    private void goon$clickRate(long handle, MouseButtonInfo button, int action, CallbackInfo ci) {
        // Runs after vanilla's onButton, and passes the raw button number and action from the
        // event.
        ClickHistory.press(Minecraft.getInstance(), handle, button.button(), action);
    }

    /**
     * Records scroll activity and, with no screen open, lets Zoom consume the wheel.
     */
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void zalvidor$zoomScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        // Horizontal scroll counts as activity too.
        if (xOffset != 0.0 || yOffset != 0.0) InputActivity.record(Minecraft.getInstance(), window);
        // With a screen open, the method returns without cancelling, so vanilla receives the
        // scroll as usual.
        if (Minecraft.getInstance().gui.screen() != null) return;
        // The event is cancelled only when Zoom reports it used the scroll; otherwise vanilla
        // handles it.
        if (Zoom.onScroll(yOffset)) ci.cancel();
    }

    /**
     * Scales the look turn by Zoom's sensitivity and sends it to Freelook instead of the player while
     * Freelook is active.
     */
    @WrapOperation(method = "turnPlayer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void zalvidor$turn(LocalPlayer player, double dx, double dy, Operation<Void> original) {
        // The scale applies in both branches. For example, a scale of 0.25 with dx 8 turns by 2.
        double scale = Zoom.sensitivityScale();
        // While Freelook is active the player is not turned at all.
        if (Freelook.isActive()) {
            Freelook.turn(dx * scale, dy * scale);
        } else {
            original.call(player, dx * scale, dy * scale);
        }
    }
}
