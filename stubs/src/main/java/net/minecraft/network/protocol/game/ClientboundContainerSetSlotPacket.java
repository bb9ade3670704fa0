// Stand-in for net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket: only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements Packet {
	/**
	 * No getStateId here, unlike the game's packet, which exposes the state id.
	 */
	private final int containerId, stateId, slot;
	private final ItemStack item;

	public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) {
		this.containerId = containerId;
		this.stateId = stateId;
		this.slot = slot;
		this.item = item;
	}

	public int getContainerId() { return containerId; }
	public int getSlot() { return slot; }
	public ItemStack getItem() { return item; }
}
