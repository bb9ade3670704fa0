// Stand-in for Fabric API's LevelRenderEvents: the game calls BEFORE_GIZMOS while drawing a frame of the world, before its gizmos are drawn.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
	private LevelRenderEvents() {
	}

	public static final Event<BeforeGizmos> BEFORE_GIZMOS = EventFactory.createArrayBacked(BeforeGizmos.class, listeners -> context -> {
		for (BeforeGizmos listener : listeners) listener.beforeGizmos(context);
	});

	@FunctionalInterface
	public interface BeforeGizmos {
		void beforeGizmos(LevelRenderContext context);
	}
}
