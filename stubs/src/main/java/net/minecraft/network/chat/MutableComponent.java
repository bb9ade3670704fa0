// Stand-in for net.minecraft.network.chat.MutableComponent: only the members this project calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
