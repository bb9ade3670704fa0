// Stand-in for Brigadier's StringReader: a cursor over the command line that argument types read from.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public boolean canRead() {
		return cursor < string.length();
	}

	public char peek() {
		return string.charAt(cursor);
	}

	public char read() {
		return string.charAt(cursor++);
	}

	public void skip() {
		cursor++;
	}

	public String getRemaining() {
		return string.substring(cursor);
	}

	/** Reads up to the next space or the end. */
	public String readUnquotedString() {
		int start = cursor;
		while (canRead() && peek() != ' ') cursor++;
		return string.substring(start, cursor);
	}

	/** A "quoted string" (with \" and \\ escapes) or an unquoted word. */
	public String readString() throws CommandSyntaxException {
		// Only a double quote opens a quoted string here, whereas the real reader also accepts a
		// single quote.
		if (!canRead() || peek() != '"') return readUnquotedString();
		int start = cursor;
		skip();
		StringBuilder out = new StringBuilder();
		boolean escaped = false;
		while (canRead()) {
			char c = read();
			if (escaped) {
				if (c != '"' && c != '\\') {
					cursor--;
					throw new CommandSyntaxException("Invalid escape sequence '\\" + c + "' in quoted string", string, cursor);
				}
				out.append(c);
				escaped = false;
			} else if (c == '\\') {
				escaped = true;
			} else if (c == '"') {
				return out.toString();
			} else {
				out.append(c);
			}
		}
		throw new CommandSyntaxException("Unclosed quoted string", string, start);
	}

	public int readInt() throws CommandSyntaxException {
		int start = cursor;
		while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '+')) cursor++;
		String number = string.substring(start, cursor);
		if (number.isEmpty()) throw new CommandSyntaxException("Expected integer", string, start);
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw new CommandSyntaxException("Invalid integer '" + number + "'", string, start);
		}
	}
}
