// Stand-in for Xaero's world map's Fabric entry class: finds the world map's own jar (XaeroWorldMapFileMixin answers for a nested one).
package xaero.map;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class WorldMapFabric {
	protected Path fetchModFile() {
		return FabricLoader.getInstance().getModContainer("xaeroworldmap").map(ModContainer::getOrigin)
			.filter(o -> o.getKind() == net.fabricmc.loader.api.metadata.ModOrigin.Kind.PATH)
			.map(o -> o.getPaths().getFirst()).orElse(null);
	}
}
