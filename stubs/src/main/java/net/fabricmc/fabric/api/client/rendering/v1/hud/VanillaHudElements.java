// Stand-in for Fabric API's VanillaHudElements: the ids of the game's own HUD layers the mod attaches to or replaces.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
	private VanillaHudElements() {
	}

	public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
	public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
}
