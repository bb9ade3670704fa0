// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired when the client command tree is built, so mods add their commands.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
	Event<ClientCommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(ClientCommandRegistrationCallback.class, listeners -> (dispatcher, registryAccess) -> {
		for (ClientCommandRegistrationCallback listener : listeners) listener.register(dispatcher, registryAccess);
	});

	/** {@code registryAccess} is the game's command build context; the stand-in passes null and the mod doesn't read it. */
	void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
