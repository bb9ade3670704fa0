// Stand-in for net.minecraft.world.InteractionHand: only the members this project calls.
package net.minecraft.world;

public enum InteractionHand {
	MAIN_HAND, OFF_HAND
}
