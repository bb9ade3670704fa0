// Stand-in for Fabric API's ClientPlayerBlockBreakEvents: the game calls AFTER once the client player has broken a block.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientPlayerBlockBreakEvents {
	private ClientPlayerBlockBreakEvents() {
	}

	public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class, listeners -> (level, player, pos, state) -> {
		for (After listener : listeners) listener.afterBlockBreak(level, player, pos, state);
	});

	@FunctionalInterface
	public interface After {
		void afterBlockBreak(ClientLevel level, LocalPlayer player, BlockPos pos, BlockState state);
	}
}
