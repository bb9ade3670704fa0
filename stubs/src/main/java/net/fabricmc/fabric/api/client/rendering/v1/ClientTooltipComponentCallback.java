// Stand-in for Fabric API's ClientTooltipComponentCallback: turns tooltip data into a drawable component; the first non-null answer wins.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

@FunctionalInterface
public interface ClientTooltipComponentCallback {
	Event<ClientTooltipComponentCallback> EVENT = EventFactory.createArrayBacked(ClientTooltipComponentCallback.class, listeners -> data -> {
		for (ClientTooltipComponentCallback listener : listeners) {
			ClientTooltipComponent component = listener.getComponent(data);
			if (component != null) return component;
		}
		return null;
	});

	/** Null when this listener doesn't handle {@code data}. */
	ClientTooltipComponent getComponent(TooltipComponent data);
}
