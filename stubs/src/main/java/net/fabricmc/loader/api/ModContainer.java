// Stand-in for the Fabric loader's ModContainer: one found mod, its metadata and where its files are.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public interface ModContainer {
	ModMetadata getMetadata();

	ModOrigin getOrigin();

	/** The roots of the mod's files: a directory, or the root of its jar's file system. */
	List<Path> getRootPaths();
}
