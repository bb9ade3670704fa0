// Stand-in for Fabric API's HUD plumbing: the game's Gui calls extract(...) for each of its own HUD layers, in its drawing order.
package net.fabricmc.fabric.impl.client.rendering.hud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistryImpl {
	private record Attached(Identifier id, HudElement element) {
	}

	// Keyed by the id's text form (namespace:path).
	private static final Map<String, List<Attached>> BEFORE = new HashMap<>();
	private static final Map<String, List<Attached>> AFTER = new HashMap<>();
	private static final Map<String, List<Function<HudElement, HudElement>>> REPLACERS = new HashMap<>();

	private HudElementRegistryImpl() {
	}

	public static synchronized void attach(Identifier anchor, Identifier id, HudElement element, boolean before) {
		(before ? BEFORE : AFTER).computeIfAbsent(anchor.toString(), k -> new ArrayList<>()).add(new Attached(id, element));
	}

	public static synchronized void replace(Identifier id, Function<HudElement, HudElement> replacer) {
		REPLACERS.computeIfAbsent(id.toString(), k -> new ArrayList<>()).add(replacer);
	}

	/**
	 * Draws the vanilla layer {@code id} as the mods want it: the layers attached before it, the layer itself
	 * (through every replacement, in registration order), then the layers attached after it.
	 */
	public static void extract(Identifier id, HudElement vanilla, GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		String key = id.toString();
		List<Attached> before, after;
		List<Function<HudElement, HudElement>> replacers;
		synchronized (HudElementRegistryImpl.class) {
			before = List.copyOf(BEFORE.getOrDefault(key, List.of()));
			after = List.copyOf(AFTER.getOrDefault(key, List.of()));
			replacers = List.copyOf(REPLACERS.getOrDefault(key, List.of()));
		}
		// Attached elements are drawn directly, so anything attached to or replacing an attached
		// element's id never takes effect here, unlike Fabric API, where modded elements can serve
		// as anchors too.
		for (Attached a : before) a.element().extractRenderState(graphics, deltaTracker);
		HudElement element = vanilla;
		for (Function<HudElement, HudElement> replacer : replacers) element = replacer.apply(element);
		if (element != null) element.extractRenderState(graphics, deltaTracker);
		for (Attached a : after) a.element().extractRenderState(graphics, deltaTracker);
	}
}
