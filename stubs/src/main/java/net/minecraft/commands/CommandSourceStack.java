// Stand-in for net.minecraft.commands.CommandSourceStack: the integrated server's command source.
package net.minecraft.commands;

public final class CommandSourceStack {
	private final boolean silent;

	public CommandSourceStack(boolean silent) {
		this.silent = silent;
	}

	public boolean isSilent() { return silent; }
	public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(true); }
}
