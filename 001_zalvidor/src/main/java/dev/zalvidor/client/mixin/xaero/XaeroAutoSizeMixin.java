/*
 * Hooks the minimap's automatic size calculation so it reads the minimap scale without this mod's
 * extra factor.
 */
package dev.zalvidor.client.mixin.xaero;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.zalvidor.client.modules.hud.MinimapHud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "xaero.hud.minimap.config.util.MinimapConfigClientUtils", remap = false)
public class XaeroAutoSizeMixin {

    @ModifyExpressionValue(method = "getAutoMinimapSize",
            at = @At(value = "INVOKE",
                    target = "Lxaero/hud/gui/util/GuiUtils;getMinimapScale(Lxaero/lib/client/config/ClientConfigManager;)F"))
    private static float zalvidor$baseScale(float scale) {
        // Undoes the multiplication that XaeroScaleMixin adds to getMinimapScale: with a base of 2
        // and mapScale() of 1.5, the call yields 3 and this returns 2.
        return scale / MinimapHud.mapScale();
    }
}
