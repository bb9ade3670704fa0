// Stand-in for net.minecraft.client.sounds.ChannelAccess: the sound engine's channels (the stand-in plays no audio).
package net.minecraft.client.sounds;

import java.util.function.Consumer;

public class ChannelAccess {
	public static class ChannelHandle {
		public void execute(Consumer<Object> task) {
			// Runs at once and hands the task this handle; the game hands it the audio channel on
			// the sound thread.
			task.accept(this);
		}
	}
}
