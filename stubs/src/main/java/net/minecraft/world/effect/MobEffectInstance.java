// Stand-in for net.minecraft.world.effect.MobEffectInstance: only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
	public static final int INFINITE_DURATION = -1;
	private final Holder<MobEffect> effect;
	private int duration;
	private final int amplifier;

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public Holder<MobEffect> getEffect() { return effect; }
	public int getDuration() { return duration; }
	public int getAmplifier() { return amplifier; }
	public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

	/** Counts the effect down one tick; false once it has run out. */
	public boolean tick() {
		// Only counts down; Minecraft's also applies the effect's periodic action, such as poison
		// damage.
		if (isInfiniteDuration()) return true;
		return --duration > 0;
	}

	@Override public String toString() { return effect.value() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
