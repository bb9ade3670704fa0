// Stand-in for net.minecraft.client.multiplayer.PlayerInfo: only the members this project calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

public class PlayerInfo {
	private final UUID id;
	private final String name;
	private int latency;

	public PlayerInfo(UUID id, String name, int latency) {
		this.id = id;
		this.name = name;
		this.latency = latency;
	}

	public UUID getProfileId() { return id; }
	public String getName() { return name; }
	public int getLatency() { return latency; }
	public void setLatency(int latency) { this.latency = latency; }
}
