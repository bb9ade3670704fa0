// Stand-in for net.minecraft.client.resources.sounds.SimpleSoundInstance: a plain sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends SoundInstance {
	public SimpleSoundInstance(Identifier identifier, SoundSource source, float volume, float pitch, RandomSource random,
			boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z, boolean relative) {
		// random, delay, attenuation and relative are dropped in this stub, though the game's
		// SimpleSoundInstance keeps them.
		super(identifier, source);
		this.volume = volume;
		this.pitch = pitch;
		this.looping = looping;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
		return forUI(sound, pitch, 0.25F);
	}

	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
		return new SimpleSoundInstance(sound.location(), SoundSource.UI, volume, pitch, RandomSource.create(), false, 0,
				SoundInstance.Attenuation.NONE, 0, 0, 0, true);
	}
}
