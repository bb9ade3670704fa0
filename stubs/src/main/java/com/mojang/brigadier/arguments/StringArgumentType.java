// Stand-in for com.mojang.brigadier.arguments.StringArgumentType: only the members this project calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
