// Stand-in for net.minecraft.world.entity.player.Abilities: only the members this project calls.
package net.minecraft.world.entity.player;

public class Abilities {
	public boolean flying, instabuild;
}
