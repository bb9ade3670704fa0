// Stand-in for Fabric API's FabricClientCommandSource: who runs a client command, and where its answers go.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
	void sendError(Component message);

	LocalPlayer getPlayer();
}
