// Stand-in for net.minecraft.tags.TagKey: a named set of values (the stand-in keeps the members in the key).
package net.minecraft.tags;

import java.util.function.Predicate;

public record TagKey<T>(String location, Predicate<T> members) {
	public boolean contains(T value) { return members.test(value); }
}
