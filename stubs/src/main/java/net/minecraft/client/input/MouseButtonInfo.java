// Stand-in for net.minecraft.client.input.MouseButtonInfo: only the members this project calls.
package net.minecraft.client.input;

public class MouseButtonInfo {
}
