// Stand-in for the Fabric loader's game hook: the stand-in game calls it while the client starts.
package net.fabricmc.loader.impl.game.minecraft;

import java.io.File;

public final class Hooks {
	private Hooks() {
	}

	/** Called from the Minecraft constructor: finds the mods and runs their {@code client} entrypoints. */
	public static void startClient(File runDir, Object gameInstance) {
	}
}
