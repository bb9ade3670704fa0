// Stand-in for Brigadier's Suggestions: the offers for one spot of the command line, sorted and without repeats.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class Suggestions {
	private static final Suggestions EMPTY = new Suggestions(List.of());
	private final List<Suggestion> list;

	public Suggestions(List<Suggestion> list) {
		this.list = List.copyOf(list);
	}

	public List<Suggestion> getList() {
		return list;
	}

	public static CompletableFuture<Suggestions> empty() {
		return CompletableFuture.completedFuture(EMPTY);
	}

	public static Suggestions merge(Collection<Suggestions> all) {
		Map<String, Suggestion> unique = new LinkedHashMap<>();
		// Keeps the first offer for each start and text, whereas the real merge first widens all
		// offers to one shared range.
		for (Suggestions s : all) for (Suggestion one : s.list) unique.putIfAbsent(one.start() + ":" + one.text(), one);
		List<Suggestion> sorted = new ArrayList<>(unique.values());
		sorted.sort(Comparator.comparing(Suggestion::text, String.CASE_INSENSITIVE_ORDER));
		return new Suggestions(sorted);
	}
}
