/*
 * Wraps each text draw in the minimap's info-display renderer. When MinimapHud is integrated, it
 * first reserves the screen rectangle the text will cover through HudModule.reserveNative, then it
 * always performs the original draw.
 */
package dev.zalvidor.client.mixin.xaero;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvidor.client.hud.HudLayout;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.modules.hud.MinimapHud;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.joml.Vector2f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "xaero.hud.minimap.info.render.InfoDisplayRenderer", remap = false)
public class XaeroInfoMixin {

    @WrapOperation(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V"))
    private void zalvidor$reserveInfo(GuiGraphicsExtractor g, Font font, Component text,
                                        int x, int y, int color, boolean shadow, Operation<Void> original) {
        if (MinimapHud.integrated()) {
            // Corners are padded by one pixel on each side and mapped through the current pose, so
            // any scale or translation applied around the call carries into screen coordinates.
            Vector2f start = g.pose().transformPosition(x - 1, y - 1, new Vector2f());
            Vector2f end = g.pose().transformPosition(
                    x + font.width(text) + 1, y + font.lineHeight + 1, new Vector2f());
            // Flooring the origin and ceiling the extent keep fractional edges covered: a start x
            // of 10.4 and an end of 30.6 give x 10 and width 21.
            HudModule.reserveNative(new HudLayout.Rect(
                    (int) Math.floor(start.x), (int) Math.floor(start.y),
                    (int) Math.ceil(end.x - start.x), (int) Math.ceil(end.y - start.y)));
        }
        // Runs whether or not a rectangle was reserved, so the text is drawn in both modes.
        original.call(g, font, text, x, y, color, shadow);
    }
}
