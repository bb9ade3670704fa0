/*
 * Tracks how long the player has gone without input and shows it as a HUD line, labelled "Idle"
 * until the idle time reaches the delay setting and "AFK" after. Each tick, onTick checks for held
 * movement, jump, attack and use keys and passes them to the IdleClock with the current nanosecond
 * time, the global InputActivity sequence and the game's pause state. collect then reads the
 * clock's idle milliseconds when the HUD draws. The clock and the remembered level are reset
 * whenever the module is enabled, loaded, disabled or moved to a different level, so idle time
 * never carries across those changes.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.input.InputActivity;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.tracker.IdleClock;
import dev.zalvidor.client.tracker.SessionStats;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;

public final class AfkTimer extends TextHudModule {
    private final NumberSetting delay = add(new NumberSetting(
            "delay", "AFK after", 60, 15, 600, 15, " seconds"));
    private final BooleanSetting showActive = add(new BooleanSetting(
            "show_active", "Show timer before AFK", true));
    private final IdleClock clock = new IdleClock();
    /**
     * Held only for the reference comparison in onTick that detects a level change.
     */
    private ClientLevel world;

    public AfkTimer() {
        super("afk_timer", "AFK Timer", "Time since your last input; freezes in paused singleplayer. No automatic movement.",
                Category.UTILITY, false, HudPosition.leftColumn(120));
    }

    @Override protected Icons.Icon icon() { return Icons.Icon.TIMER; }

    @Override protected void onEnable() { clock.reset(); world = null; }
    @Override
    public void loadEnabled(boolean enabled) {
        super.loadEnabled(enabled);
        clock.reset();
        world = null;
    }
    @Override protected void onDisable() { clock.reset(); world = null; }

    @Override
    public void onTick(Minecraft mc) {
        // onDisable is used here only as a reset helper: it clears the clock and level without
        // turning the module off.
        if (mc.player == null || mc.level == null) { onDisable(); return; }
        // Compares by reference, so joining a new level or world restarts the idle count from
        // zero.
        if (world != mc.level) { world = mc.level; clock.reset(); }
        Options o = mc.options;
        // Keys count only while no screen is open, so keys held in chat or menus are not treated
        // as held input here.
        boolean held = mc.gui.screen() == null && (o.keyUp.isDown() || o.keyDown.isDown()
                || o.keyLeft.isDown() || o.keyRight.isDown() || o.keyJump.isDown()
                || o.keyAttack.isDown() || o.keyUse.isDown());
        clock.update(System.nanoTime(), InputActivity.sequence(), held, mc.isPaused());
    }

    @Override
    protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
        // In the HUD editor with no player, a fixed sample of 150000 ms is shown instead of the
        // clock so the panel has content.
        long idle = editing && mc.player == null ? 150_000 : clock.idleMillis();
        // The delay setting is in seconds. With the default of 60, the threshold is 60000 ms, so
        // the 150000 ms editor sample shows as "AFK".
        boolean afk = idle >= delay.intValue() * 1000L;
        // Outside the editor, a line is added before the AFK point only if showActive is on;
        // otherwise the panel stays empty until AFK.
        if (editing || afk || showActive.isOn()) {
            lines.add(new Line(afk ? "AFK" : "Idle", SessionStats.formatDuration(idle),
                    afk ? 0xFFF5B83D : 0xFFF4F5F7));
        }
    }
}
