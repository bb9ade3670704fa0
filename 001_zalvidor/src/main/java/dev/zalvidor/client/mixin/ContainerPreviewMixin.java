/*
 * Gives item stacks that have no tooltip image a Container Preview one, by adjusting the value
 * ItemStack.getTooltipImage returns.
 */
package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvidor.client.modules.inventory.ContainerPreview;

import java.util.Optional;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Gives a container item Container Preview's grid as its tooltip image; ZalviDor's
 * ClientTooltipComponentCallback turns it into the drawn ContainerPreviewComponent.
 */
@Mixin(ItemStack.class)
public abstract class ContainerPreviewMixin {
    /** An item that already has a tooltip image (a bundle, say) keeps its own. */
    @ModifyReturnValue(method = "getTooltipImage", at = @At("RETURN"))
    private Optional<TooltipComponent> zalvidor$containerPreview(Optional<TooltipComponent> image) {
        // A present image is returned unchanged. Only an empty result asks
        // ContainerPreview.tooltipFor, which gets this stack through the Object cast, and its
        // Optional becomes the result.
        return image.isPresent() ? image : ContainerPreview.tooltipFor((ItemStack) (Object) this);
    }
}
