// Stand-in for net.minecraft.world.entity.player.ChatVisiblity: only the members this project calls.
package net.minecraft.world.entity.player;

public enum ChatVisiblity {
	FULL, SYSTEM, HIDDEN
}
