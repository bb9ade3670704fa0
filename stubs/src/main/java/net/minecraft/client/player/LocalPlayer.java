// Stand-in for net.minecraft.client.player.LocalPlayer: only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.StatsCounter;

public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	private final StatsCounter stats = new StatsCounter();

	public LocalPlayer(ClientLevel level, String name, ClientPacketListener connection) {
		super(level, name);
		this.connection = connection;
	}

	public StatsCounter getStats() { return stats; }

	@Override
	public void sendSystemMessage(Component message) {
		Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(message);
	}
}
