// Stand-in for Brigadier's CommandNode: one word or argument of a command, with what may follow it.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public abstract class CommandNode<S> {
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private Command<S> command;
	private final Predicate<S> requirement;

	protected CommandNode(Command<S> command, Predicate<S> requirement) {
		this.command = command;
		this.requirement = requirement;
	}

	public abstract String getName();

	/** Reads this node's part at the reader's cursor, or throws leaving the cursor where it failed. */
	public abstract void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException;

	public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException;

	/** How this node reads in a usage line, e.g. "add" or "<name>". */
	public abstract String getUsageText();

	public Command<S> getCommand() {
		return command;
	}

	public boolean canUse(S source) {
		return requirement.test(source);
	}

	public Collection<CommandNode<S>> getChildren() {
		return children.values();
	}

	/** Adds {@code node}; a node with the same name takes over its command and children. */
	public void addChild(CommandNode<S> node) {
		// A RootCommandNode is accepted here as a child under the empty name, whereas Brigadier
		// throws an UnsupportedOperationException when one is added.
		CommandNode<S> existing = children.get(node.getName());
		if (existing == null) {
			children.put(node.getName(), node);
			return;
		}
		if (node.getCommand() != null) existing.command = node.getCommand();
		for (CommandNode<S> grandchild : node.getChildren()) existing.addChild(grandchild);
	}

	/** The children worth trying at the cursor: the literal that names the next word if there is one, else the arguments. */
	public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
		int start = input.getCursor();
		// The word comes from readUnquotedString, which stops at the first character not allowed
		// unquoted, while Brigadier takes the text up to the next space or the end.
		String word = input.readUnquotedString();
		input.setCursor(start);
		CommandNode<S> literal = children.get(word);
		if (literal instanceof LiteralCommandNode) return List.of(literal);
		List<CommandNode<S>> arguments = new ArrayList<>();
		for (CommandNode<S> child : children.values()) if (child instanceof ArgumentCommandNode) arguments.add(child);
		return arguments;
	}
}
