// Stand-in for Fabric API's level render context: what the game hands to LevelRenderEvents listeners.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.LevelRenderer;

@FunctionalInterface
public interface LevelRenderContext {
	LevelRenderer levelRenderer();
}
