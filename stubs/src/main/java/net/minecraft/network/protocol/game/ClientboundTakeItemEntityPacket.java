// Stand-in for net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket: only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundTakeItemEntityPacket implements Packet {
	private final int itemId, playerId, amount;

	public ClientboundTakeItemEntityPacket(int itemId, int playerId, int amount) {
		this.itemId = itemId;
		this.playerId = playerId;
		this.amount = amount;
	}

	public int getItemId() { return itemId; }
	public int getPlayerId() { return playerId; }
	public int getAmount() { return amount; }
}
