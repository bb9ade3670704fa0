// Stand-in for net.minecraft.client.Camera: the eye's position and rotation and the vectors derived from them.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
	private Vec3 position = new Vec3(0, 0, 0);
	private float yRot, xRot;
	private final Vector3f forward = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);

	/** Places the camera; yRot and xRot in degrees as the player's (yaw 0 looks south, +z). */
	public void setup(Vec3 position, float yRot, float xRot) {
		this.position = position;
		setRotation(yRot, xRot);
	}

	/** Places the camera at the entity's eyes, looking its way (the stand-in draws no world, so a detached camera stays at the eyes too). */
	public void setup(Level level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
		// Yaw and pitch are read without partialTick here; Minecraft's interpolates them with
		// getViewYRot and getViewXRot.
		this.position = entity.getEyePosition(partialTick);
		setRotation(entity.getYRot(), entity.getXRot());
	}

	protected void setRotation(float yRot, float xRot) {
		this.yRot = yRot;
		this.xRot = xRot;
		double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
		forward.set((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
		up.set((float) (-Math.sin(yaw) * Math.sin(pitch)), (float) Math.cos(pitch), (float) (Math.cos(yaw) * Math.sin(pitch)));
		up.cross(forward, left);
	}

	public Vec3 position() { return position; }
	public Vector3fc forwardVector() { return forward; }
	public Vector3fc upVector() { return up; }
	public Vector3fc leftVector() { return left; }
}
