/*
 * Makes the world map mod's own file lookup return the path NestedModFiles finds for the id
 * xaeroworldmap; when none is found, fetchModFile proceeds unchanged.
 */
package dev.zalvidor.client.mixin.xaero;

import dev.zalvidor.client.compat.NestedModFiles;

import java.nio.file.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "xaero.map.WorldMapFabric", remap = false)
public class XaeroWorldMapFileMixin {

    @Inject(method = "fetchModFile()Ljava/nio/file/Path;", at = @At("HEAD"), cancellable = true)
    private void zalvidor$nestedModFile(CallbackInfoReturnable<Path> cir) {
        // The id is fixed because fetchModFile takes no argument, unlike the minimap's getModFile.
        NestedModFiles.locate("xaeroworldmap").ifPresent(cir::setReturnValue);
    }
}
