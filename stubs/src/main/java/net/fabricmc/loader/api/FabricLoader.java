// Stand-in for the Fabric loader's FabricLoader: the game and config dirs and the mods the stand-in loader found.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
	static FabricLoader getInstance() {
		return FabricLoaderImpl.INSTANCE;
	}

	Path getGameDir();

	/** {@code <game dir>/config}. */
	Path getConfigDir();

	/** True when the JVM runs with -Dfabric.development=true. */
	boolean isDevelopmentEnvironment();

	boolean isModLoaded(String id);

	Optional<ModContainer> getModContainer(String id);
}
