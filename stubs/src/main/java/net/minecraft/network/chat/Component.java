// Stand-in for net.minecraft.network.chat.Component: only the members this project calls.
package net.minecraft.network.chat;

public class Component {
}
