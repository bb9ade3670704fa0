/*
 * Changes the chat screen's input box in two places: once when the screen initialises, and on each
 * render where fill draws the box background.
 */
package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.modules.utility.Interface;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Restyles the chat input field when glass chat is enabled. */
@Mixin(ChatScreen.class)
public abstract class ChatInputStyleMixin {
    @Shadow protected EditBox input;

    @Inject(method = "init", at = @At("TAIL"))
    private void zalvidor$styleInput(CallbackInfo ci) {
        if (!Interface.glassChat() || input == null) return;
        // Moving x right by 12 and shrinking width by 12 keeps the right edge in place and frees a
        // 12-pixel strip on the left for the icon.
        input.setX(input.getX() + 12);
        input.setWidth(input.getWidth() - 12);
        input.setHint(Component.literal("Message...")
                .withStyle(style -> style.withColor(0x8F8A96)));
    }

    @WrapOperation(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"))
    private void zalvidor$field(GuiGraphicsExtractor g, int x0, int y0,
            int x1, int y1, int color, Operation<Void> original) {
        // The setting is read on every frame here, while the layout change above happens only in
        // init; when it is off, the vanilla fill runs unchanged.
        if (!Interface.glassChat()) {
            original.call(g, x0, y0, x1, y1, color);
            return;
        }
        // The original fill is not called; instead a rounded panel one pixel taller at the top and
        // bottom takes its place.
        Shapes.panel(g, x0, y0 - 1, x1, y1 + 1, 4.0f, 0xB21E1A1E, 0x2EFFFFFF);
        Icons.draw(g, Icons.Icon.SEARCH, x0 + 3.5f, y0 + 1.5f, 8.0f, 0xFF9C98A4);
    }
}
