// Stand-in for net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket: only the members this project calls.
package net.minecraft.network.protocol.game;

public class ClientboundTakeItemEntityPacket {
}
