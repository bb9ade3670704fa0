// Stand-in for net.minecraft.network.protocol.game.ClientboundSetTimePacket: only the members this project calls.
package net.minecraft.network.protocol.game;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean tickDayTime) {
}
