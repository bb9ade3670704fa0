/*
 * Redirects the minimap mod's mod-file lookup to the path NestedModFiles finds for the requested
 * id, when it finds one.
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
@Mixin(targets = "xaero.common.platform.services.FabricPlatformHelper", remap = false)
public class XaeroMinimapFileMixin {

    @Inject(method = "getModFile(Ljava/lang/String;)Ljava/nio/file/Path;", at = @At("HEAD"), cancellable = true)
    private void zalvidor$nestedModFile(String modId, CallbackInfoReturnable<Path> cir) {
        // An empty result leaves the callback uncancelled, so the original lookup runs and
        // supplies the path.
        NestedModFiles.locate(modId).ifPresent(cir::setReturnValue);
    }
}
