// Stand-in for net.minecraft.network.protocol.game.ClientboundOpenScreenPacket: only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * No menu type here, unlike the game's packet and its getType.
 */
public class ClientboundOpenScreenPacket implements Packet {
	private final int containerId;
	private final Component title;

	public ClientboundOpenScreenPacket(int containerId, Component title) {
		this.containerId = containerId;
		this.title = title;
	}

	public int getContainerId() { return containerId; }
	public Component getTitle() { return title; }
}
