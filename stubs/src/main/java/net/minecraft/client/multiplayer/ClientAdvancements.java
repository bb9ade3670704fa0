// Stand-in for net.minecraft.client.multiplayer.ClientAdvancements: the advancements the server has sent (kept by id).
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.AdvancementToast;
import net.minecraft.resources.Identifier;

public class ClientAdvancements {
	private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

	/** An advancement the server says the player earned: kept, and its toast shown. */
	public void earned(AdvancementHolder advancement) {
		advancements.put(advancement.id(), advancement);
		// Always shows a toast, whereas the game first checks the display's show-toast flag.
		Minecraft.getInstance().gui.toastManager().addToast(new AdvancementToast(advancement));
	}
}
