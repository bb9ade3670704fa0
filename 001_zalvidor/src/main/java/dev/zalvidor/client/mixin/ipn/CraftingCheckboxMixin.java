/*
 * Hides the continuous-crafting checkbox that an inventory mod's sorting-button widget builds, by
 * overriding the visibility its constructor sets.
 */
package dev.zalvidor.client.mixin.ipn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Slice;

@Mixin(targets = "org.anti_ad.mc.ipnext.gui.inject.SortingButtonCollectionWidget$InitWidgets", remap = false)
public abstract class CraftingCheckboxMixin {

    /**
     * The slice starts at the getter for the checkbox's config toggle, so ordinal 0 picks the
     * first setVisible call after it, and index 0 swaps that call's boolean argument.
     */
    @ModifyArg(method = "<init>", index = 0, remap = false,
            slice = @Slice(from = @At(value = "INVOKE", remap = false,
                    target = "Lorg/anti_ad/mc/ipnext/config/GuiSettings;getSHOW_CONTINUOUS_CRAFTING_CHECKBOX()Lorg/anti_ad/mc/common/config/options/ConfigKeyToggleBoolean;")),
            at = @At(value = "INVOKE", remap = false, ordinal = 0,
                    target = "Lorg/anti_ad/mc/ipnext/gui/inject/base/SortButtonWidget;setVisible(Z)V"))
    private boolean zalvidor$hideCraftingCheckbox(boolean visible) {
        return false;
    }
}
