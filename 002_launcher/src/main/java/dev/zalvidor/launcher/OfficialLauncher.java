package dev.zalvidor.launcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Finds and opens Microsoft's own Minecraft Launcher. */
final class OfficialLauncher {

	private static final String STORE_PACKAGE = "Microsoft.4297127D64EC6_8wekyb3d8bbwe";

	private OfficialLauncher() {
	}

	/** Launches the official launcher; returns what was started, or null when none is installed. */
	static String open() throws IOException {
		// Candidates are tried in order: both Program Files folders, then XboxGames on every drive
		// root. The first existing file wins.
		for (Path exe : candidates()) {
			if (Files.isRegularFile(exe)) {
				// Started from its own folder.
				new ProcessBuilder(exe.toString()).directory(exe.getParent().toFile()).start();
				return exe.toString();
			}
		}
		// Microsoft Store package: ask Windows to open its AppsFolder entry.
		Path packages = java.nio.file.Path.of(System.getenv().getOrDefault("LOCALAPPDATA", ""), "Packages", STORE_PACKAGE);
		if (Files.isDirectory(packages)) {
			// This only hands the request to explorer.exe. Success is reported without confirming
			// that the app actually opened.
			new ProcessBuilder("explorer.exe",
				"shell:AppsFolder\\" + STORE_PACKAGE + "!Minecraft").start();
			return "Microsoft Store launcher";
		}
		return null;
	}

	private static List<Path> candidates() {
		List<Path> paths = new java.util.ArrayList<>();
		// Variables that aren't set are skipped.
		for (String env : new String[]{"ProgramFiles(x86)", "ProgramFiles"}) {
			String dir = System.getenv(env);
			if (dir != null) {
				paths.add(Path.of(dir, "Minecraft Launcher", "MinecraftLauncher.exe"));
			}
		}
		for (File root : File.listRoots()) {
			paths.add(root.toPath().resolve("XboxGames").resolve("Minecraft Launcher").resolve("Content").resolve("Minecraft.exe"));
		}
		return paths;
	}
}
