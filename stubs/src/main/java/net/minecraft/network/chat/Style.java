// Stand-in for net.minecraft.network.chat.Style: only the members this project calls.
package net.minecraft.network.chat;

public class Style {
}
