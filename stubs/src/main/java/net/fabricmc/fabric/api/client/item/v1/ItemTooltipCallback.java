// Stand-in for Fabric API's ItemTooltipCallback: the game calls it after building an item's tooltip lines, so listeners can add lines.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemTooltipCallback {
	Event<ItemTooltipCallback> EVENT = EventFactory.createArrayBacked(ItemTooltipCallback.class, listeners -> (stack, context, flag, lines) -> {
		for (ItemTooltipCallback listener : listeners) listener.getTooltip(stack, context, flag, lines);
	});

	/** {@code context} and {@code flag} are the game's tooltip context and flag (the mod reads neither; the game may pass null). */
	void getTooltip(ItemStack stack, Object context, Object flag, List<Component> lines);
}
