// Stand-in for net.minecraft.client.player.RemotePlayer: the other players of the stand-in world.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
	/**
	 * Takes a plain name where Minecraft's RemotePlayer takes a game profile.
	 */
	public RemotePlayer(ClientLevel level, String name) {
		super(level, name);
	}
}
