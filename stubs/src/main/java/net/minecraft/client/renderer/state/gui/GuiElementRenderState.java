// Stand-in for net.minecraft.client.renderer.state.gui.GuiElementRenderState: one GUI element, drawn by GuiGraphicsExtractor's software rasteriser.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

public interface GuiElementRenderState {
	/** Vertices go in fours: each four is one quad (two triangles 0-1-2 and 0-2-3), positions in GUI units. */
	void buildVertices(VertexConsumer consumer);
	RenderPipeline pipeline();
	TextureSetup textureSetup();
	/** Null: no scissor. */
	ScreenRectangle scissorArea();
	ScreenRectangle bounds();
}
