// Stand-in for net.minecraft.client.GraphicsPreset: only the members this project calls.
package net.minecraft.client;

public class GraphicsPreset {
}
