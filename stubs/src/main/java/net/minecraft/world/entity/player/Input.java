// Stand-in for net.minecraft.world.entity.player.Input: only the members this project calls.
package net.minecraft.world.entity.player;

public class Input {
}
