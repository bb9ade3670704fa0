// Stand-in for Brigadier's ParsedArgument: an argument's value and where it stood in the input.
package com.mojang.brigadier.context;

public record ParsedArgument<T>(int start, int end, T result) {
}
