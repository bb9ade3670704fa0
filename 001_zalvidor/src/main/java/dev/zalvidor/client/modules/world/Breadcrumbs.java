/*
 * Records the player's recent positions as timestamped points each tick and draws them as a fading
 * line in the world. onTick does all the changes: it clears the trail on death, on a missing
 * world, on a new level or player, or on a jump of more than 8 blocks. It also ages out expired
 * points and appends a new point once the player has moved at least the spacing. renderWorld only
 * reads the queue, skips it unless the level and player match what onTick recorded, and joins the
 * newest point to the interpolated player position.
 */
package dev.zalvidor.client.modules.world;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.render.WorldRender;

import java.util.ArrayDeque;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.Vec3;

/** Retrace your steps: while alive, samples your position and renders a fading trail. The trail
 *  clears on death, world change or a teleport (>8 blocks from the last point). */
public final class Breadcrumbs extends Module implements WorldRender.Renderable {

	/**
	 * tick is the module's own counter at sampling time, not game time, and is used for both
	 * expiry and fading.
	 */
	private record Point(Vec3 position, long tick) {}

	private final NumberSetting duration = add(new NumberSetting("duration", "Trail lifetime", 15.0, 3.0, 60.0, 1.0, " s"));
	private final NumberSetting spacing = add(new NumberSetting("spacing", "Point spacing", 0.3, 0.1, 2.0, 0.1, " m"));
	private final NumberSetting width = add(new NumberSetting("width", "Line width", 2.0, 1.0, 4.0, 0.25));
	/**
	 * Oldest point first, newest last; capped at 512 entries.
	 */
	private final ArrayDeque<Point> points = new ArrayDeque<>();

	private ClientLevel level;
	private UUID player;
	/**
	 * Counts only unpaused ticks since the last clear, so time spent paused does not age the
	 * trail.
	 */
	private long tick;

	public Breadcrumbs() {
		super("breadcrumbs", "Breadcrumbs", "A fading movement trail to retrace your route; clears on teleport or world change", Category.WORLD, false);
		add(new ButtonSetting("clear", "Clear current trail", "Clear", this::clear));
	}

	private void clear() {
		points.clear();
		level = null;
		player = null;
		tick = 0L;
	}

	@Override
	protected void onDisable() {
		clear();
	}

	@Override
	public void onTick(Minecraft mc) {
		if (mc.level == null || mc.player == null || !mc.player.isAlive()) {
			clear();
			return;
		}
		// Pausing freezes the trail, but the checks above still clear it on death or when leaving
		// the world.
		if (mc.isPaused()) return;
		if (level != mc.level || !mc.player.getUUID().equals(player)) {
			clear();
			level = mc.level;
			player = mc.player.getUUID();
		}
		Vec3 current = mc.player.position().add(0, 0.06, 0);
		// A jump of more than 8 blocks is treated as a teleport and drops the old trail, so no
		// line crosses the gap; comparing squared distances avoids a square root.
		if (!points.isEmpty() && current.distanceToSqr(points.peekLast().position) > 8 * 8) points.clear();
		tick++;
		long lifetime = duration.intValue() * 20L;
		while (!points.isEmpty() && tick - points.peekFirst().tick >= lifetime) points.removeFirst();
		// Squared spacing is compared, so the default 0.3 m needs a squared distance of at least
		// 0.09.
		if (points.isEmpty() || current.distanceToSqr(points.peekLast().position) >= spacing.get().doubleValue() * spacing.get().doubleValue()) {
			// Dropping the oldest point keeps the queue at 512 even when spacing and lifetime
			// would allow more.
			if (points.size() >= 512) points.removeFirst();
			points.addLast(new Point(current, tick));
		}
	}

	@Override
	public void renderWorld(Minecraft mc, Camera camera, float partialTick) {
		if (level != mc.level || mc.player == null || !mc.player.getUUID().equals(player)) return;
		Point previous = null;
		for (Point point : points) {
			// Fade falls linearly from 1 to 0 over the lifetime, and partialTick smooths it
			// between ticks; with 15 s, a point 150 ticks old is at half strength, giving alpha
			// 0.4.
			float fade = Math.max(0f, 1f - (tick - point.tick + partialTick) / (duration.floatValue() * 20f));
			if (previous != null)
				Gizmos.line(previous.position, point.position, Ui.withAlpha(Ui.accent(), 0.8f * fade), width.floatValue());
			previous = point;
		}
		if (previous != null && mc.player.isAlive()) {
			Vec3 current = mc.player.getPosition(partialTick).add(0, 0.06, 0);
			// The live segment uses the same 8-block limit, so after a teleport it is skipped
			// until the next tick clears the trail.
			if (current.distanceToSqr(previous.position) < 8 * 8)
				Gizmos.line(previous.position, current, Ui.accent(), width.floatValue());
		}
	}
}
