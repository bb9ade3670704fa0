// Stand-in for net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements: only the members this project calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

public class VanillaHudElements {
}
