// Stand-in for net.minecraft.client.player.ClientInput: only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;

public class ClientInput {
	public Input keyPresses = Input.EMPTY;

	public void tick() {
	}
}
