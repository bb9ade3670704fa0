// Stand-in for net.minecraft.tags.TagKey: a named set of values (the stand-in keeps the members in the key).
package net.minecraft.tags;

import java.util.Set;
import java.util.function.Predicate;

public record TagKey<T>(String location, Predicate<T> members) {
	public static <T> TagKey<T> of(String location, Set<T> members) { return new TagKey<>(location, members::contains); }

	public boolean contains(T value) { return members.test(value); }
}
