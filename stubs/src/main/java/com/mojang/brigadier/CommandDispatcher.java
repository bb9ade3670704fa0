// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a command line against it, runs it and offers completions.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	/** Runs the parsed command and returns its result; throws when the line is unknown, incomplete or has a bad argument. */
	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		StringReader reader = parse.getReader();
		String input = reader.getString();
		List<ParsedCommandNode<S>> nodes = parse.getContext().getNodes();
		if (reader.canRead()) {
			if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
			// Points just after the unread word, whereas the real dispatcher points at the
			// reader's cursor.
			if (nodes.isEmpty()) throw new CommandSyntaxException("Unknown command", input, wordEnd(reader));
			throw new CommandSyntaxException("Incorrect argument for command", input, reader.getCursor());
		}
		Command<S> command = parse.getContext().getCommand();
		if (command == null) {
			if (nodes.isEmpty()) throw new CommandSyntaxException("Unknown command", input, reader.getCursor());
			// Names the nodes that could follow, whereas the real dispatcher reports an unknown
			// command here.
			throw new CommandSyntaxException("Incomplete command, expected one of: " + String.join(", ", usages(nodes.getLast().node())), input, reader.getCursor());
		}
		// Returns only this command's own result, because redirects and forks, which the real
		// dispatcher follows, are not handled.
		return command.run(parse.getContext().build(input));
	}

	public ParseResults<S> parse(String command, S source) {
		return parse(new StringReader(command), source);
	}

	public ParseResults<S> parse(StringReader command, S source) {
		return parseNodes(root, command, new CommandContextBuilder<>(source));
	}

	private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> context) {
		S source = context.getSource();
		int cursor = original.getCursor();
		Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
		List<ParseResults<S>> potentials = new ArrayList<>();
		for (CommandNode<S> child : node.getRelevantNodes(original)) {
			if (!child.canUse(source)) continue;
			CommandContextBuilder<S> childContext = context.copy();
			StringReader reader = new StringReader(original.getString());
			reader.setCursor(cursor);
			try {
				child.parse(reader, childContext);
				if (reader.canRead() && reader.peek() != ' ')
					throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
			} catch (CommandSyntaxException e) {
				errors.put(child, e);
				continue;
			}
			// A separating space followed by more text goes on into the children.
			if (reader.getCursor() + 1 < reader.getString().length() && !child.getChildren().isEmpty()) {
				reader.skip();
				potentials.add(parseNodes(child, reader, childContext));
			} else {
				potentials.add(new ParseResults<>(childContext, reader, Map.of()));
			}
		}
		if (potentials.isEmpty()) return new ParseResults<>(context, original, errors);
		// Prefer a parse that took the whole line, then one without errors, then the first.
		ParseResults<S> best = potentials.getFirst();
		for (ParseResults<S> p : potentials) if (rank(p) < rank(best)) best = p;
		return best;
	}

	/** Where the word at the reader's cursor ends, so the error points after it. */
	private static int wordEnd(StringReader reader) {
		int end = reader.getString().indexOf(' ', reader.getCursor());
		return end < 0 ? reader.getString().length() : end;
	}

	private static int rank(ParseResults<?> p) {
		return (p.getReader().canRead() ? 2 : 0) + (p.getExceptions().isEmpty() ? 0 : 1);
	}

	/** Offers completions for the end of the parsed input. */
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		String input = parse.getReader().getString();
		int cursor = input.length();
		CommandContextBuilder<S> context = parse.getContext();
		List<ParsedCommandNode<S>> nodes = context.getNodes();
		CommandNode<S> parent = root;
		int start = 0;
		// Complete either the last node's own text (when the input ends in it) or what follows it.
		for (int i = nodes.size() - 1; i >= -1; i--) {
			int end = i < 0 ? -1 : nodes.get(i).end();
			if (end < cursor) {
				parent = i < 0 ? root : nodes.get(i).node();
				start = i < 0 ? 0 : end + 1;
				break;
			}
		}
		if (start > cursor) return Suggestions.empty();
		String typed = input.substring(start).toLowerCase();
		CommandContext<S> built = context.build(input);
		List<Suggestions> all = new ArrayList<>();
		for (CommandNode<S> child : parent.getChildren()) {
			if (!child.canUse(context.getSource())) continue;
			try {
				Suggestions s = child.listSuggestions(built, new SuggestionsBuilder(input, start)).join();
				List<Suggestion> fitting = new ArrayList<>();
				// Filters every offer by the typed prefix here, whereas the real dispatcher leaves
				// that to each node or provider.
				for (Suggestion one : s.getList()) if (one.text().toLowerCase().startsWith(typed)) fitting.add(one);
				all.add(new Suggestions(fitting));
			} catch (CommandSyntaxException | RuntimeException e) {
				// A failing provider offers nothing.
			}
		}
		return CompletableFuture.completedFuture(Suggestions.merge(all));
	}

	/** The ways the command can go on after {@code node}, e.g. "add <name>". */
	public List<String> usages(CommandNode<S> node) {
		List<String> usages = new ArrayList<>();
		for (CommandNode<S> child : node.getChildren()) usages.add(child.getUsageText());
		return usages;
	}
}
