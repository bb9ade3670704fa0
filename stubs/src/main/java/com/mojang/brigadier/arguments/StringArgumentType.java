// Stand-in for Brigadier's StringArgumentType: one word, a word or "quoted string", or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
	public enum StringType {
		SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE
	}

	private final StringType type;

	private StringArgumentType(StringType type) {
		this.type = type;
	}

	public static StringArgumentType word() {
		return new StringArgumentType(StringType.SINGLE_WORD);
	}

	public static StringArgumentType greedyString() {
		return new StringArgumentType(StringType.GREEDY_PHRASE);
	}

	public static String getString(CommandContext<?> context, String name) {
		return context.getArgument(name, String.class);
	}

	@Override
	public String parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		String value = switch (type) {
			case GREEDY_PHRASE -> {
				String rest = reader.getRemaining();
				reader.setCursor(reader.getString().length());
				yield rest;
			}
			case SINGLE_WORD -> reader.readUnquotedString();
			case QUOTABLE_PHRASE -> reader.readString();
		};
		// Rejects an empty word or an empty rest of line, whereas the real StringArgumentType
		// returns the empty string.
		if (value.isEmpty() && type != StringType.QUOTABLE_PHRASE) throw new CommandSyntaxException("Expected a string", reader.getString(), start);
		return value;
	}
}
