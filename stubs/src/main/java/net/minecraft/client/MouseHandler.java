// Stand-in for net.minecraft.client.MouseHandler: only the members this project calls.
package net.minecraft.client;

public class MouseHandler {
}
