// Stand-in for com.mojang.blaze3d.vertex.PoseStack: a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
	private final Deque<Matrix4f> stack = new ArrayDeque<>();

	public PoseStack() { stack.push(new Matrix4f()); }

	public void pushPose() { stack.push(new Matrix4f(stack.peek())); }
	/**
	 * An extra pop is ignored and the base matrix stays, whereas the real PoseStack throws.
	 */
	public void popPose() { if (stack.size() > 1) stack.pop(); }
	public void translate(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }
	public void scale(float x, float y, float z) { stack.peek().scale(x, y, z); }
	public void rotateDegrees(Axis axis, float degrees) { stack.peek().rotate(axis.rotationDegrees(degrees)); }
	public void mulPose(Quaternionfc rotation) { stack.peek().rotate(rotation); }
}
