// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode: only the members this project calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
	private final LocalPlayer player;

	public MultiPlayerGameMode(LocalPlayer player) {
		this.player = player;
	}

	public GameType getPlayerMode() { return player.gameMode(); }

	public void setLocalMode(GameType type) { player.setGameMode(type); }

	/** Uses a block as a right click would: the Fabric UseBlockCallback decides (the stand-in blocks do nothing more). */
	public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
		return StandInWorld.useBlock(player, hand, hit);
	}
}
