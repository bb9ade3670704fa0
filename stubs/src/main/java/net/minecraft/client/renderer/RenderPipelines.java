// Stand-in for net.minecraft.client.renderer.RenderPipelines: only the members this project calls.
package net.minecraft.client.renderer;

public class RenderPipelines {
}
