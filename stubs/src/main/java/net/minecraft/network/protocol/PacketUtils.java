// Stand-in for net.minecraft.network.protocol.PacketUtils: the check each packet handler starts with.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;

public final class PacketUtils {
	private PacketUtils() {
	}

	/** Packets are handled on the game thread only; anywhere else the handler stops here. */
	public static void ensureRunningOnSameThread(Packet packet, PacketListener listener, PacketProcessor processor) {
		// Unlike the game, the packet is not re-queued onto the game thread before stopping.
		if (!processor.isSameThread()) throw new IllegalStateException(packet.getClass().getSimpleName() + " handled off the game thread");
	}
}
