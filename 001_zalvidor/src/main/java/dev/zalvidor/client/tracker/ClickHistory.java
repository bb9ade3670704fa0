/*
 * Records the nanoTime of qualifying mouse presses into one of two 256-slot ring buffers and
 * counts how many fall within the last second. press ignores anything other than a press action
 * and presses from another window. It also ignores presses with no player or level, with a screen
 * or overlay open, or with click tracking off.
 */
package dev.zalvidor.client.tracker;

import dev.zalvidor.client.modules.hud.InputHuds;

import java.util.Arrays;

import net.minecraft.client.Minecraft;

/** A small rolling timestamp buffer for mouse clicks seen through GLFW. */
public final class ClickHistory {
	private ClickHistory() {
	}

	private static final long[][] PRESSES = new long[2][256];
	private static final int[] NEXT = new int[2];

	public static void press(Minecraft mc, long window, int button, int action) {
		if (action != 1
				|| window == 0L
				|| window != mc.getWindow().handle()
				|| mc.player == null
				|| mc.level == null
				|| mc.gui.screen() != null
				|| mc.gui.overlay() != null
				|| !InputHuds.trackingClicks()) {
			return;
		}

		// Button 1 fills buffer 0 and button 3 fills buffer 1, which count(true) reads; other
		// buttons are dropped.
		int index = button == 1 ? 0 : button == 3 ? 1 : -1;
		if (index < 0) {
			return;
		}

		PRESSES[index][NEXT[index]] = System.nanoTime();
		NEXT[index] = (NEXT[index] + 1) % PRESSES[index].length;
	}

	public static int count(boolean right) {
		long now = System.nanoTime();
		int count = 0;
		for (long press : PRESSES[right ? 1 : 0]) {
			// Zero marks an unused slot; only presses younger than one second are counted, so at
			// most 256 per buffer.
			if (press != 0L && now - press < 1000000000L) {
				count++;
			}
		}
		return count;
	}

	public static void clear() {
		// Only the timestamps are zeroed; the write positions in NEXT stay where they are.
		for (long[] window : PRESSES) {
			Arrays.fill(window, 0L);
		}
	}
}
