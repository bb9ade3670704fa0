// Stand-in for the Fabric loader's ModOrigin: where a mod was found — a path of its own, or nested in another mod's jar.
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public interface ModOrigin {
	enum Kind {
		PATH, NESTED, UNKNOWN
	}

	Kind getKind();

	/** For PATH: the jar files or directories the mod came from. */
	List<Path> getPaths();
}
