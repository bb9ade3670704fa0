/*
 * Reacts once per death by comparing the player's dying flag with its value on the previous tick.
 * On the rising edge, onDeath counts the death, optionally saves a waypoint, posts the coordinates
 * and dimension in chat, and optionally takes a screenshot. It also stores the position and
 * dimension as pending. Later ticks write the pending entry to the adventure log with the death
 * screen's cause text, or with an empty cause once the wait runs out.
 */
package dev.zalvidor.client.modules.world;

import dev.zalvidor.client.GoonChat;
import dev.zalvidor.client.mixin.DeathScreenAccessor;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.tracker.AdventureLog;
import dev.zalvidor.client.tracker.SessionStats;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.core.BlockPos;

/** Saves where you died - optionally a waypoint, a chat line with coordinates and dimension, optionally a
 *  screenshot. Death is detected by watching deadOrDying flip from false to true. */
public class DeathTracker extends Module {

	private static final int CAUSE_WAIT_TICKS = 40; // ~2 s to wait for the death screen's cause text

	private final BooleanSetting waypoint = add(new BooleanSetting("waypoint", "Create death waypoint", true));
	private final BooleanSetting screenshot = add(new BooleanSetting("screenshot", "Screenshot on death", false));

	/**
	 * Starts false, so a player who is already dead on the first tick still counts as one death.
	 */
	private boolean wasDead;
	/**
	 * Non-null while a death is waiting for its cause text; pendingDimension and pendingTicks
	 * belong to that entry.
	 */
	private BlockPos pendingPos;
	private String pendingDimension;
	private int pendingTicks;

	public DeathTracker() {
		super("death_tracker", "Death Tracker", "Saves where you died as a waypoint and tells you in chat", Category.WORLD, true);
	}

	@Override
	public void onTick(Minecraft mc) {
		// Leaving the world drops any pending entry without logging it and resets the edge check
		// for the next world.
		if (mc.player == null || mc.level == null) {
			wasDead = false;
			pendingPos = null;
			return;
		}
		boolean dead = mc.player.isDeadOrDying();
		// Only the change from false to true fires, so the many ticks spent dead produce a single
		// death.
		if (dead && !wasDead) onDeath(mc);
		wasDead = dead;

		if (pendingPos != null) {
			if (mc.gui.screen() instanceof DeathScreen deathScreen) {
				String cause = ((DeathScreenAccessor) deathScreen).zalvidor$getCauseOfDeath().getString();
				AdventureLog.onDeath(pendingPos, pendingDimension, cause);
				pendingPos = null;
			} else if (++pendingTicks > CAUSE_WAIT_TICKS) {
				AdventureLog.onDeath(pendingPos, pendingDimension, ""); // no death screen appeared in time
				pendingPos = null;
			}
		}
	}

	private void onDeath(Minecraft mc) {
		SessionStats.onDeath();
		BlockPos pos = mc.player.blockPosition();
		String dimension = mc.level.dimension().identifier().toString();
		// Numbered from the manager's death count plus one, so a count of 3 gives "Death 4"; the
		// name is also used in the chat line.
		String name = "Death " + (WaypointManager.deathCount() + 1);
		if (waypoint.isOn()) {
			WaypointManager.add(new Waypoint(name, pos.getX(), pos.getY(), pos.getZ(), dimension, WaypointManager.DEATH_COLOR, true, System.currentTimeMillis()));
		}
		GoonChat.info("You died at " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
				+ " in " + WorldHuds.dimensionName(dimension)
				+ (waypoint.isOn() ? " - saved as waypoint '" + name + "'" : ""));
		if (screenshot.isOn()) Screenshot.grab(mc, false);

		// Set after the edge check but before the pending block in onTick, so the cause lookup can
		// already succeed on the same tick.
		pendingPos = pos;
		pendingDimension = dimension;
		pendingTicks = 0;
	}
}
