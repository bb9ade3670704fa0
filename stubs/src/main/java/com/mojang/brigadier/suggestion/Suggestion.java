// Stand-in for Brigadier's Suggestion: text offered to replace input[start, end).
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, int end, String text) {
	public String getText() {
		return text;
	}
}
