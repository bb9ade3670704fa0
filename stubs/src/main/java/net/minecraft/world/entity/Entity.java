// Stand-in for net.minecraft.world.entity.Entity: only the members this project calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
	private static int nextId = 1;
	private final int id = nextId++;
	private final EntityType<?> type;
	private UUID uuid = UUID.randomUUID();
	private Level level;
	private Component customName;
	private boolean removed, invisible, onGround = true, sprinting, shiftKeyDown;
	private Vec3 deltaMovement = Vec3.ZERO;
	private float yRot, xRot;
	private int remainingFireTicks;
	public double xo, yo, zo;
	protected double x, y, z;
	public double fallDistance;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public int getId() { return id; }
	public EntityType<?> getType() { return type; }
	public UUID getUUID() { return uuid; }
	public void setUUID(UUID uuid) { this.uuid = uuid; }
	public Level level() { return level; }
	public void setLevel(Level level) { this.level = level; }

	/**
	 * Only saves the old position; Minecraft's tick also handles fire, fluids and movement.
	 */
	public void tick() {
		xo = x;
		yo = y;
		zo = z;
	}

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }
	public Vec3 position() { return new Vec3(x, y, z); }
	public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }
	public Vec3 getPosition(float partialTick) { return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick); }

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void moveTo(double x, double y, double z) {
		setPos(x, y, z);
		xo = x;
		yo = y;
		zo = z;
	}

	public float getYRot() { return yRot; }
	public float getXRot() { return xRot; }
	public void setYRot(float yRot) { this.yRot = yRot; }
	/**
	 * Clamps every pitch to ±90, where Minecraft's setXRot keeps any finite value and clamps only
	 * in turn.
	 */
	public void setXRot(float xRot) { this.xRot = Math.max(-90f, Math.min(90f, xRot)); }
	/** Turns by a mouse movement: 0.15 degrees a unit, the pitch within ±90. */
	public void turn(double dx, double dy) {
		setYRot(yRot + (float) dx * 0.15f);
		setXRot(xRot + (float) dy * 0.15f);
	}
	public Direction getDirection() { return Direction.fromYRot(yRot); }

	/**
	 * Ignores partialTick and uses the current rotation, where Minecraft's interpolates it.
	 */
	public Vec3 getViewVector(float partialTick) {
		double p = Math.toRadians(xRot), yw = Math.toRadians(-yRot);
		return new Vec3(Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
	}

	/**
	 * 0.85 of the height for every type, so a player's eyes sit at 1.53 rather than Minecraft's
	 * 1.62.
	 */
	public float getEyeHeight() { return getBbHeight() * 0.85f; }
	public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
	public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, getEyeHeight(), 0); }
	public float getBbWidth() { return type.width(); }
	public float getBbHeight() { return type.height(); }

	public AABB getBoundingBox() {
		double w = getBbWidth() / 2.0;
		return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
	}

	public Vec3 getDeltaMovement() { return deltaMovement; }
	public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
	public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
	public Vec3 getKnownMovement() { return new Vec3(x - xo, y - yo, z - zo); }

	public double distanceToSqr(double ox, double oy, double oz) { double a = x - ox, b = y - oy, c = z - oz; return a * a + b * b + c * c; }
	public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
	public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

	public Component getName() { return customName != null ? customName : type.getDescription(); }
	public Component getDisplayName() { return getName(); }
	public void setCustomName(Component name) { customName = name; }
	public boolean shouldShowName() { return customName != null; }

	public boolean isAlive() { return !removed; }
	public boolean isRemoved() { return removed; }
	/**
	 * Only flags removal; the entity stays in its level.
	 */
	public void discard() { removed = true; }
	public boolean isInvisible() { return invisible; }
	public boolean isSpectator() { return false; }
	public boolean isPickable() { return !removed; }
	public boolean onGround() { return onGround; }
	public boolean isSprinting() { return sprinting; }
	public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
	public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
	public boolean isPassenger() { return false; }
	public boolean isPassengerOfSameVehicle(Entity e) { return false; }
	public boolean isInWater() { return level != null && level.getFluidState(blockPosition()).is(FluidTags.WATER); }
	public boolean isUnderWater() { return level != null && level.getFluidState(BlockPos.containing(getEyePosition())).is(FluidTags.WATER); }
	public boolean isInLava() { return level != null && level.getFluidState(blockPosition()).is(FluidTags.LAVA); }
	public boolean isOnFire() { return remainingFireTicks > 0; }
	/**
	 * Zero whenever the eyes are in water, otherwise full; Minecraft's air drains and refills tick
	 * by tick.
	 */
	public int getAirSupply() { return isUnderWater() ? 0 : getMaxAirSupply(); }
	public int getMaxAirSupply() { return 300; }

	public void sendSystemMessage(Component message) {
	}
}
