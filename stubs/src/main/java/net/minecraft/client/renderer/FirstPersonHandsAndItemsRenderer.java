// Stand-in for net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer: only the members this project calls.
package net.minecraft.client.renderer;

public class FirstPersonHandsAndItemsRenderer {
}
