// Stand-in for net.minecraft.client.renderer.GameRenderer: only the members this project calls.
package net.minecraft.client.renderer;

public class GameRenderer {
}
