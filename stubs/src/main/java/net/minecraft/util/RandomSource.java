// Stand-in for net.minecraft.util.RandomSource: a plain java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers no draws, unlike the game's RandomSource interface.
 */
public final class RandomSource {
	private final Random random;

	private RandomSource(Random random) {
		this.random = random;
	}

	public static RandomSource create() {
		return new RandomSource(new Random());
	}
}
