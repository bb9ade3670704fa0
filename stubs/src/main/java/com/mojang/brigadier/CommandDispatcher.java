// Stand-in for com.mojang.brigadier.CommandDispatcher: only the members this project calls.
package com.mojang.brigadier;

public class CommandDispatcher {
}
