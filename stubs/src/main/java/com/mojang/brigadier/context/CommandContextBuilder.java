// Stand-in for Brigadier's CommandContextBuilder: the context as it grows during a parse.
package com.mojang.brigadier.context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public class CommandContextBuilder<S> {
	private final S source;
	private final Map<String, ParsedArgument<?>> arguments = new LinkedHashMap<>();
	private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
	private Command<S> command;

	public CommandContextBuilder(S source) {
		this.source = source;
	}

	public S getSource() {
		return source;
	}

	public CommandContextBuilder<S> withArgument(String name, ParsedArgument<?> argument) {
		arguments.put(name, argument);
		return this;
	}

	public CommandContextBuilder<S> withNode(CommandNode<S> node, int start, int end) {
		nodes.add(new ParsedCommandNode<>(node, start, end));
		// Brigadier's withNode leaves the command alone, because a separate withCommand call sets
		// it; here each added node replaces the command, even with null.
		command = node.getCommand();
		return this;
	}

	public Command<S> getCommand() {
		return command;
	}

	public List<ParsedCommandNode<S>> getNodes() {
		return nodes;
	}

	public CommandContextBuilder<S> copy() {
		CommandContextBuilder<S> copy = new CommandContextBuilder<>(source);
		copy.arguments.putAll(arguments);
		copy.nodes.addAll(nodes);
		copy.command = command;
		return copy;
	}

	public CommandContext<S> build(String input) {
		return new CommandContext<>(source, input, arguments, nodes, command);
	}
}
