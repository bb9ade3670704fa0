// Stand-in game only: the world given as a JSON file at the start (no such class in the game).
package net.minecraft.client.multiplayer;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;

public final class StandInWorld {
	private StandInWorld() {
	}

	/** Joins the world described by {@code worldFile}: sets player and level, fires the connection JOIN event. */
	public static void join(Minecraft mc, Path worldFile) {
	}

	/** Advances the joined world by one tick. */
	public static void tick(Minecraft mc) {
	}

	/** Leaves the world: fires DISCONNECT, clears player and level. */
	public static void disconnect(Minecraft mc) {
	}

	/** Handles a world input line (disconnect, break, use, attack …); false when the line is not a world line. */
	public static boolean handleInput(Minecraft mc, String line) {
		return false;
	}
}
