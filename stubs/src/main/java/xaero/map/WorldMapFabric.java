// Stand-in for Xaero's world map's Fabric client entrypoint: finds the world map's own jar at start (XaeroWorldMapFileMixin answers for a nested one).
package xaero.map;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class WorldMapFabric implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// Only logs the jar path; Xaero's world map sets itself up here.
		System.out.println("[xaeroworldmap] mod file " + fetchModFile());
	}

	protected Path fetchModFile() {
		return FabricLoader.getInstance().getModContainer("xaeroworldmap").map(ModContainer::getOrigin)
			.filter(o -> o.getKind() == net.fabricmc.loader.api.metadata.ModOrigin.Kind.PATH)
			.map(o -> o.getPaths().getFirst()).orElse(null);
	}
}
