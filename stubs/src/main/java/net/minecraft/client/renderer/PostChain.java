// Stand-in for net.minecraft.client.renderer.PostChain: only the members this project calls.
package net.minecraft.client.renderer;

public class PostChain {
}
