// Stand-in for net.minecraft.network.PacketListener: what handles received packets (the client's ClientPacketListener).
package net.minecraft.network;

public interface PacketListener {
}
