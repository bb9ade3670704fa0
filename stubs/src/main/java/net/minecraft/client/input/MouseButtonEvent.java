// Stand-in for net.minecraft.client.input.MouseButtonEvent: only the members this project calls.
package net.minecraft.client.input;

public class MouseButtonEvent {
}
