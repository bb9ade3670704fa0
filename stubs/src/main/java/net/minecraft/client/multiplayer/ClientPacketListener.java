// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener: only the members this project calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
	private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
	private final ClientAdvancements advancements = new ClientAdvancements();
	private final ServerData serverData;

	public ClientPacketListener(ServerData serverData) {
		this.serverData = serverData;
	}

	public ServerData getServerData() { return serverData; }
	public ClientAdvancements getAdvancements() { return advancements; }
	public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }
	public Collection<PlayerInfo> getOnlinePlayers() { return players.values(); }
	public void addPlayerInfo(PlayerInfo info) { players.put(info.getProfileId(), info); }
	public void removePlayerInfo(UUID id) { players.remove(id); }
}
