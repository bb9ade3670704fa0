// Stand-in for net.minecraft.client.sounds.SoundManager: a plain holder of the sounds played (no audio).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
	private final SoundEngine soundEngine = new SoundEngine();

	public void play(SoundInstance sound) {
		soundEngine.play(sound);
	}

	public void stop(SoundInstance sound) {
		soundEngine.stop(sound);
	}

	public void stop() {
		soundEngine.instanceToChannel.clear();
	}

	/**
	 * Empty in this stub; the game applies the category's new volume to sounds already playing.
	 */
	public void refreshCategoryVolume(SoundSource source) {
	}
}
