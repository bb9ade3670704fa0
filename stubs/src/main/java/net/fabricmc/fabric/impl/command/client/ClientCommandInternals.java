// Stand-in for Fabric API's client command plumbing: runs a chat line that starts with '/' through the client dispatcher.
package net.fabricmc.fabric.impl.command.client;

public final class ClientCommandInternals {
	private ClientCommandInternals() {
	}

	/** Runs {@code command} (without the leading '/'); false when no client command matches it. */
	public static boolean executeCommand(String command) {
		return false;
	}
}
