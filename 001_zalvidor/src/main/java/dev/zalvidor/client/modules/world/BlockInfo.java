/*
 * Builds the text lines of a HUD panel describing the block under the crosshair. isVisible
 * requires a loaded level, a player and a block hit, and collect checks it again before doing
 * anything else. When the panel is not visible, collect fills placeholder lines only in editing
 * mode, so the panel still has content while it is being placed. Otherwise collect reads the block
 * state at the hit position and appends, in order, the name, the optional registry key, the
 * coordinates, the tool check, a break-time estimate and optional sorted state values.
 */
package dev.zalvidor.client.modules.world;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Info about the block you're looking at: name, coordinates, tool suitability and an estimated
 *  break time from the current tool. Optional lines show the block identifier and up to four state values. */
public final class BlockInfo extends TextHudModule {

	private final BooleanSetting identifier = add(new BooleanSetting("identifier", "Block identifier", false));
	private final BooleanSetting properties = add(new BooleanSetting("properties", "State properties (up to four)", false));

	public BlockInfo() {
		super("block_info", "Block Info", "Looked-at block, coordinates, tool suitability and estimated break time", Category.WORLD, false, HudPosition.topRight(2, 64));
	}

	@Override
	protected Icons.Icon icon() {
		return Icons.Icon.CUBE;
	}

	@Override
	public boolean isVisible(Minecraft mc) {
		// The pattern binding only checks the class; the explicit BLOCK test also rules out a miss
		// result that is still a BlockHitResult.
		return mc.level != null && mc.player != null && mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK;
	}

	@Override
	protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
		if (!isVisible(mc)) {
			if (editing) {
				lines.add(new Line("", "Stone"));
				lines.add(new Line("XYZ", "128 64 -256"));
				lines.add(new Line("Tool", "Suitable for drops", 0xFF4ADE80));
				lines.add(new Line("Break time", "~0.30 s"));
			}
			return;
		}
		// The cast holds because isVisible has just confirmed a BlockHitResult of type BLOCK.
		BlockPos pos = ((BlockHitResult) mc.hitResult).getBlockPos();
		BlockState state = mc.level.getBlockState(pos);

		lines.add(new Line("", Ui.ellipsize(mc.font, state.getBlock().getName().getString(), 200, true)));
		if (identifier.isOn())
			lines.add(new Line("", Ui.ellipsize(mc.font, BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), 220, false), 0xFF8B9099));
		lines.add(new Line("XYZ", pos.getX() + " " + pos.getY() + " " + pos.getZ()));

		boolean suitable = mc.player.hasCorrectToolForDrops(state);
		lines.add(new Line("Tool", suitable ? "Suitable for drops" : "Needs a different tool", suitable ? 0xFF4ADE80 : 0xFFF5B83D));

		// A negative destroy speed marks a block that cannot be broken, such as bedrock at -1.
		float hardness = state.getDestroySpeed(mc.level, pos);
		float progress = state.getDestroyProgress(mc.player, mc.level, pos);
		// Cases are tested in order: creative mode wins first, then negative hardness, then
		// progress of 1 or more per tick means the block breaks at once, and 0 or less means no
		// progress. Otherwise progress is per tick, so the code takes ceil(1/progress) ticks at 20
		// per second; progress 0.15 gives ceil(6.67) = 7 ticks, shown as ~0.35 s.
		String time = mc.gameMode != null && mc.gameMode.getPlayerMode() == GameType.CREATIVE ? "Creative"
				: hardness < 0f ? "Unbreakable"
				: progress >= 1f ? "Instant"
				: progress <= 0f ? "Unavailable"
				: String.format(Locale.ROOT, "~%.2f s", Math.ceil(1.0 / progress) / 20.0);
		lines.add(new Line("Break time", time));

		// Entries are sorted by property name before the limit, so the four shown are always the
		// same ones for a given block.
		if (properties.isOn()) {
			state.getValues().sorted(Comparator.comparing(e -> e.property().getName())).limit(4)
					.forEach(e -> lines.add(new Line(e.property().getName(), String.valueOf(e.value()), 0xFF8B9099)));
		}
	}
}
