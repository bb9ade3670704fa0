/*
 * Snapshots install state for a pack. pending gives an empty, not-ready status before any check.
 * scan asks the Installer about each pack file, looks for the client jar under the game folder,
 * records installer.minecraftLauncherFound() as official, and marks the result ready.
 */
package dev.zalvidor.launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/** Result of checking what is already present in a selected game folder. */
record InstallationStatus(PackManifest pack, Set<String> installed, boolean client,
        boolean official, boolean ready) {

    static InstallationStatus pending(PackManifest pack) {
        return new InstallationStatus(pack, Set.of(), false, false, false);
    }

    static InstallationStatus scan(PackManifest pack, Installer installer, Path gameDir) {
        HashSet<String> installed = new HashSet<>();
        for (PackManifest.PackFile file : pack.files()) {
            if (installer.isInstalled(file)) installed.add(file.path());
        }
        // Set.copyOf stores an unmodifiable copy, and files are matched later by path alone.
        return new InstallationStatus(pack, Set.copyOf(installed),
                Files.isRegularFile(gameDir.resolve(pack.clientJarPath())),
                installer.minecraftLauncherFound(), true);
    }

    boolean contains(PackManifest.PackFile file) {
        // Two PackFile values with the same path count as the same file here.
        return installed.contains(file.path());
    }
}
