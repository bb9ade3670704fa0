// Stand-in for net.minecraft.commands.Commands: the integrated server's command runner; it accepts a command and does nothing more.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

public class Commands {
	private final List<String> performed = new ArrayList<>();

	public synchronized void performPrefixedCommand(CommandSourceStack source, String command) {
		performed.add(command.startsWith("/") ? command.substring(1) : command);
	}
}
