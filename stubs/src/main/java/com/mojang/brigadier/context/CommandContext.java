// Stand-in for com.mojang.brigadier.context.CommandContext: only the members this project calls.
package com.mojang.brigadier.context;

public class CommandContext {
}
