// Stand-in for net.minecraft.client.sounds.SoundEngine: tracks the playing sounds and their volume (the stand-in plays no audio).
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public class SoundEngine {
	final Executor executor = Runnable::run;
	final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();

	/** A sound at no volume isn't played; a looping one keeps its channel until stopped. */
	void play(SoundInstance sound) {
		if (calculateVolume(sound) <= 0f) return;
		// Only looping sounds are kept in instanceToChannel here; the game tracks every playing
		// sound until it ends.
		if (sound.isLooping()) instanceToChannel.put(sound, new ChannelAccess.ChannelHandle());
	}

	void stop(SoundInstance sound) {
		instanceToChannel.remove(sound);
	}

	float calculateVolume(SoundInstance sound) {
		Minecraft mc = Minecraft.getInstance();
		double master = mc.options.getSoundSourceOptionInstance(SoundSource.MASTER).get();
		double category = sound.getSource() == SoundSource.MASTER ? 1.0 : mc.options.getSoundSourceOptionInstance(sound.getSource()).get();
		return (float) Math.max(0, Math.min(1, sound.getVolume() * master * category));
	}
}
