// Stand-in for com.mojang.blaze3d.pipeline.TextureTarget: an off-screen RenderTarget.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.TextureFormat;

public class TextureTarget extends RenderTarget {
	/** depthFormat is unused: the stand-in keeps no depth buffer. */
	public TextureTarget(String label, int width, int height, TextureFormat colorFormat, TextureFormat depthFormat) {
		super(label, width, height, colorFormat);
	}
}
