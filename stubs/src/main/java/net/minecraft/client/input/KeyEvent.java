// Stand-in for net.minecraft.client.input.KeyEvent: only the members this project calls.
package net.minecraft.client.input;

public class KeyEvent {
}
