// Stand-in for Xaero's minimap's FabricPlatformHelper: finds a mod's own jar (XaeroMinimapFileMixin answers for a nested one).
package xaero.common.platform.services;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;

public class FabricPlatformHelper {
	public Path getModFile(String modId) {
		return FabricLoader.getInstance().getModContainer(modId).map(ModContainer::getOrigin)
			.filter(o -> o.getKind() == ModOrigin.Kind.PATH)
			.map(o -> o.getPaths().getFirst()).orElse(null);
	}
}
