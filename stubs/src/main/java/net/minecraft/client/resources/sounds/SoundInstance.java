// Stand-in for net.minecraft.client.resources.sounds.SoundInstance: a sound to play (identifier, category, volume, pitch, place).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public abstract class SoundInstance {
	protected final Identifier identifier;
	protected final SoundSource source;
	/**
	 * Volume and pitch start at 0 here, whereas the game's sound instances start both at 1.
	 */
	protected float volume;
	protected float pitch;
	protected boolean looping;
	protected double x, y, z;

	protected SoundInstance(Identifier identifier, SoundSource source) {
		this.identifier = identifier;
		this.source = source;
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	public SoundSource getSource() {
		return source;
	}

	public float getVolume() {
		return volume;
	}

	public boolean isLooping() {
		return looping;
	}

	public enum Attenuation {
		NONE, LINEAR
	}
}
