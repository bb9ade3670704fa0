/*
 * Finds the on-disk archive of a mod that Fabric Loader loaded as a nested jar. It walks the mod's
 * root paths, turning a jar URI into the outer archive's file path or taking a file path as is,
 * and returns the first one that exists. A mod that is absent or not nested gives an empty result,
 * while a nested mod with no usable root throws instead.
 */
package dev.zalvidor.client.compat;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class NestedModFiles {
    private NestedModFiles() {}

    public static Optional<Path> locate(String modId) {
        ModContainer container = FabricLoader.getInstance().getModContainer(modId).orElse(null);
        if (container == null || container.getOrigin().getKind() != ModOrigin.Kind.NESTED) {
            return Optional.empty();
        }
        for (Path root : container.getRootPaths()) {
            try {
                URI uri = root.toUri();
                Path file;
                if ("jar".equalsIgnoreCase(uri.getScheme())) {
                    // The jar file URL names the archive itself rather than the entry inside it;
                    // archives not on the local file system are skipped.
                    URL jar = ((JarURLConnection) uri.toURL().openConnection()).getJarFileURL();
                    if (!"file".equalsIgnoreCase(jar.getProtocol())) continue;
                    file = Path.of(jar.toURI());
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    file = root;
                } else {
                    continue;
                }
                // A path with no file name, such as a file system root, is not accepted.
                if (file.getFileName() != null && Files.exists(file)) return Optional.of(file);
            } catch (IOException
                    | URISyntaxException
                    | IllegalArgumentException
                    | ClassCastException _) {
                // Try the next root path.
            }
        }
        throw new IllegalStateException(
                "Couldn't find the bundled " + modId + " archive. Repair Goon Client from the launcher.");
    }
}
