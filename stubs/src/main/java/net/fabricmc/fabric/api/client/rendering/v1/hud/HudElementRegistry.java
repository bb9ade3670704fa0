// Stand-in for net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry: only the members this project calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

public class HudElementRegistry {
}
