// Stand-in for net.minecraft.client.multiplayer.PlayerInfo: only the members this project calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
	private final UUID id;
	private final String name;
	private int latency;
	private final PlayerSkin skin = new PlayerSkin(null, null, null, PlayerSkin.Model.WIDE, false);

	/**
	 * Takes an id, a name and a latency, where the game's constructor takes a game profile.
	 */
	public PlayerInfo(UUID id, String name, int latency) {
		this.id = id;
		this.name = name;
		this.latency = latency;
	}

	public UUID getProfileId() { return id; }
	public int getLatency() { return latency; }
	/** The player's skin as looked up (the stand-in has no skin server: the default skin, no cape). */
	public PlayerSkin getSkin() { return skin; }
}
