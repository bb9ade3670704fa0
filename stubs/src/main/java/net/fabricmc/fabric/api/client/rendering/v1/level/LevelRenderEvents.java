// Stand-in for net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents: only the members this project calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

public class LevelRenderEvents {
}
