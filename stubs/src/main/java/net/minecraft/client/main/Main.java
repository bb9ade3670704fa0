// Stand-in for net.minecraft.client.main.Main: starts the stand-in client — Main --gameDir DIR [--world FILE] [--username NAME --uuid UUID --accessToken TOKEN] [--width W --height H].
package net.minecraft.client.main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) {
		System.setProperty("java.awt.headless", "true");
		File gameDir = new File(".");
		Path world = null;
		// The default name is fixed here, whereas the game appends a number taken from the clock.
		String user = "Player", uuid = null, token = "";
		int width = 854, height = 480;
		// Reads flags in pairs, whereas the game parses them with joptsimple and accepts many more
		// options.
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
				case "--gameDir" -> gameDir = new File(args[i + 1]);
				case "--world" -> world = Path.of(args[i + 1]);
				case "--username" -> user = args[i + 1];
				case "--uuid" -> uuid = args[i + 1];
				case "--accessToken" -> token = args[i + 1];
				case "--width" -> width = Integer.parseInt(args[i + 1]);
				case "--height" -> height = Integer.parseInt(args[i + 1]);
				default -> i--; // an unknown flag without a value
			}
		}
		UUID id = uuid != null ? UUID.fromString(uuid.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)", "$1-$2-$3-$4-$5"))
				: UUID.nameUUIDFromBytes(("OfflinePlayer:" + user).getBytes(StandardCharsets.UTF_8));
		Minecraft minecraft = new Minecraft(gameDir.getAbsoluteFile(), new User(user, id, token), width, height);
		minecraft.run(world);
		System.exit(minecraft.crashed() ? 1 : 0);
	}
}
