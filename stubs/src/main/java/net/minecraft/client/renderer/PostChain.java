// Stand-in for net.minecraft.client.renderer.PostChain: a post effect by id; the stand-in applies no shader, the target is left as it is.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.CrossFrameResourcePool;

import net.minecraft.resources.Identifier;

public class PostChain {
	public static final Identifier MAIN_TARGET_ID = Identifier.withDefaultNamespace("main");
	private final Identifier id;

	public PostChain(Identifier id) { this.id = id; }

	public Identifier id() { return id; }
	public void process(RenderTarget target, CrossFrameResourcePool pool) {}
}
