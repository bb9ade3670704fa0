// Stand-in for net.minecraft.network.protocol.game.ClientboundEntityEventPacket: only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientboundEntityEventPacket implements Packet {
	private final int entityId;
	private final byte eventId;

	public ClientboundEntityEventPacket(Entity entity, byte eventId) {
		this.entityId = entity.getId();
		this.eventId = eventId;
	}

	public Entity getEntity(Level level) { return level.getEntity(entityId); }
	public byte getEventId() { return eventId; }
}
