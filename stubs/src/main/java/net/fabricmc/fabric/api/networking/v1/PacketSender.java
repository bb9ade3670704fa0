// Stand-in for Fabric API's PacketSender: handed to JOIN listeners; the mod sends nothing through it.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Empty in this stub, whereas Fabric API's PacketSender declares methods for sending packets.
 */
public interface PacketSender {
}
