// Stand-in for net.minecraft.commands.CommandSourceStack: the integrated server's command source.
package net.minecraft.commands;

public final class CommandSourceStack {
	public CommandSourceStack(boolean silent) {
	}

	public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(true); }
}
