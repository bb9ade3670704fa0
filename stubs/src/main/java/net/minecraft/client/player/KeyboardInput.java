// Stand-in for net.minecraft.client.player.KeyboardInput: only the members this project calls.
package net.minecraft.client.player;

public class KeyboardInput {
}
