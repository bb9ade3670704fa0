// Stand-in for net.minecraft.network.protocol.Packet: a packet the client receives.
package net.minecraft.network.protocol;

public interface Packet {
}
