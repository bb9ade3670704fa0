// Stand-in for net.minecraft.client.multiplayer.ServerData: only the members this project calls.
package net.minecraft.client.multiplayer;

public class ServerData {
	public String name;
	public String ip;

	/**
	 * No server type argument, unlike the game.
	 */
	public ServerData(String name, String ip) {
		this.name = name;
		this.ip = ip;
	}
}
