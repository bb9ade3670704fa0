// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener: only the members this project calls.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
