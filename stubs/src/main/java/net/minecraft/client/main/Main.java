// Stand-in for net.minecraft.client.main.Main: starts the stand-in client — Main --gameDir DIR [--world FILE] [--username NAME] [--width W --height H].
package net.minecraft.client.main;

import java.io.File;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) {
		File gameDir = new File(".");
		Path world = null;
		String user = "Player";
		int width = 854, height = 480;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
				case "--gameDir" -> gameDir = new File(args[i + 1]);
				case "--world" -> world = Path.of(args[i + 1]);
				case "--username" -> user = args[i + 1];
				case "--width" -> width = Integer.parseInt(args[i + 1]);
				case "--height" -> height = Integer.parseInt(args[i + 1]);
				default -> i--; // an unknown flag without a value
			}
		}
		Minecraft minecraft = new Minecraft(gameDir.getAbsoluteFile(), user, width, height);
		minecraft.run(world);
		System.exit(0);
	}
}
