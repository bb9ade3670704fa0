// Stand-in for Fabric API's HudElementRegistry: adds HUD layers around the game's own and replaces them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.function.Function;

import net.fabricmc.fabric.impl.client.rendering.hud.HudElementRegistryImpl;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
	private HudElementRegistry() {
	}

	/** Draws {@code element} just before the vanilla layer {@code beforeThis}. */
	public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
		HudElementRegistryImpl.attach(beforeThis, id, element, true);
	}

	/** Replaces the layer {@code id}; the function gets the layer drawn so far (the game's own or an earlier replacement). */
	public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
		HudElementRegistryImpl.replace(id, replacer);
	}
}
