// Stand-in for net.minecraft.network.PacketProcessor: the thread that packets are handled on (the game thread).
package net.minecraft.network;

public final class PacketProcessor {
	private final Thread thread;

	public PacketProcessor(Thread thread) {
		this.thread = thread;
	}

	public boolean isSameThread() {
		return Thread.currentThread() == thread;
	}
}
