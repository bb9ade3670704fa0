/*
 * Intercepts each sprite draw in the hotbar pass and, when glass hotbar is enabled, swaps vanilla
 * hotbar sprites for HotbarStyle drawing.
 */
package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.zalvidor.client.gui.HotbarStyle;
import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.modules.utility.Interface;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Hud.class)
public abstract class HotbarStyleMixin {
    @WrapOperation(method = "extractItemHotbar", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"))
    private void goon$hotbar(GuiGraphicsExtractor g, RenderPipeline pipeline,
            Identifier sprite, int x, int y, int width, int height, Operation<Void> original) {
        // Sprites from any namespace other than minecraft always draw as vanilla.
        if (!Interface.glassHotbar() || !sprite.getNamespace().equals("minecraft")) {
            original.call(g, pipeline, sprite, x, y, width, height);
            return;
        }
        switch (sprite.getPath()) {
            case "hud/hotbar" -> HotbarStyle.background(g, x, y, width, height);
            case "hud/hotbar_selection" -> {
                // origin is the hotbar's left edge as this method derives it, and slot is the
                // selection's offset in 20-pixel slots; with guiWidth 400, origin is 108, and x
                // 168 gives slot 3.0.
                float origin = g.guiWidth() / 2 - 92;
                float slot = (x - origin) / 20f;
                // Animating the slot index under a fixed key and then converting back to pixels
                // draws the highlight at the animated position instead of at x.
                float animated = Ui.animate("hotbar:selected-slot", slot, .80f);
                HotbarStyle.selected(g, origin + 20f * animated, y, width, height);
            }
            case "hud/hotbar_offhand_left", "hud/hotbar_offhand_right" ->
                    HotbarStyle.offhand(g, x, y, width, height);
            // Any other minecraft sprite in this pass is drawn as vanilla.
            default -> original.call(g, pipeline, sprite, x, y, width, height);
        }
    }
}
