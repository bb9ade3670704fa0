// Stand-in for net.minecraft.client.multiplayer.ClientAdvancements: the advancements the server has sent (kept by id).
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ClientAdvancements {
	private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();
}
