// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer: only the members this project calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2f;

public interface VertexConsumer {
	/** Starts a vertex at (x, y) transformed by pose. */
	VertexConsumer addVertexWith2DPose(Matrix3x2f pose, float x, float y);
	VertexConsumer setUv(float u, float v);
	/** ARGB. */
	VertexConsumer setColor(int argb);
}
