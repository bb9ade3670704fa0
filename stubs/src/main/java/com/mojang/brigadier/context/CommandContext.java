// Stand-in for Brigadier's CommandContext: what a running command sees — its source and its parsed arguments.
package com.mojang.brigadier.context;

import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandContext<S> {
	private final S source;
	private final String input;
	private final Map<String, ParsedArgument<?>> arguments;
	private final List<ParsedCommandNode<S>> nodes;
	private final Command<S> command;

	public CommandContext(S source, String input, Map<String, ParsedArgument<?>> arguments, List<ParsedCommandNode<S>> nodes, Command<S> command) {
		this.source = source;
		this.input = input;
		this.arguments = Map.copyOf(arguments);
		this.nodes = List.copyOf(nodes);
		this.command = command;
	}

	public S getSource() {
		return source;
	}

	public <V> V getArgument(String name, Class<V> type) {
		ParsedArgument<?> argument = arguments.get(name);
		if (argument == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		Object value = argument.result();
		// Brigadier maps primitive classes such as int.class to their wrappers; here isInstance
		// fails for them, so callers must pass Integer.class.
		if (type.isInstance(value)) return type.cast(value);
		throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + type);
	}
}
