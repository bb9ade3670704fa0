// Stand-in for net.minecraft.client.KeyboardHandler: only the members this project calls.
package net.minecraft.client;

public class KeyboardHandler {
}
