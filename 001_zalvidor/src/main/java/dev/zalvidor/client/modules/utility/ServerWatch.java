/*
 * Watches multiplayer world-clock updates and warns through local chat or the notifications HUD
 * when none arrive for too long. clockUpdate records the time of each update and folds the gap
 * into a smoothed usual interval. onTick compares the time since the last update against a limit
 * built from that interval and the threshold setting. Both share per-level state that bind resets
 * when the level object changes, and the warned flag lets the next update report recovery once.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.GoonChat;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.modules.hud.FeedbackHud;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** Warns about stalled clock updates without forcibly reconnecting the player. */
public final class ServerWatch extends Module {

    private static ServerWatch instance;
    private final NumberSetting threshold = add(new NumberSetting("threshold", "Warn after no clock updates", 5.0, 3.0, 30.0, 1.0, "s"));
    private final BooleanSetting recovery = add(new BooleanSetting("recovery", "Notify when clock updates resume", true));
    private final BooleanSetting chat = add(new BooleanSetting("chat", "Local chat warnings", true));
    private final BooleanSetting notifications = add(new BooleanSetting("notifications", "Use existing Notifications HUD", false));
    private ClientLevel level;
    private long joined;
    private long lastClock;
    private int samples;
    private double usualInterval;
    private boolean warned;
    public ServerWatch() {
        super("server_watch", "Server Watch", "Warns about delayed multiplayer world-clock updates; no automatic reconnect", Category.UTILITY, false);
        instance = this;
    }

    /** Records a world-clock update and tracks the usual interval between updates. */
    public static void clockUpdate() {
        ServerWatch self = instance;
        Minecraft mc = Minecraft.getInstance();
        if (self == null || !self.isEnabled() || mc.level == null || mc.player == null || mc.hasSingleplayerServer()) return;
        long now = System.nanoTime();
        self.bind(mc.level, now);
        // The first update after a warning only reports recovery. Its long gap is not folded into
        // usualInterval, so a single stall does not raise later limits.
        if (self.warned) {
            self.warned = false;
            if (self.recovery.isOn()) self.notice("World-clock updates resumed.", true);
        } else if (self.lastClock != 0L) {
            double interval = (now - self.lastClock) / 1_000_000_000D;
            // Exponential average that weights the newest gap by 0.2: an average of 1.0 s and a
            // gap of 2.0 s give 1.2 s. Gaps of 30 s or more are ignored.
            if (interval > 0D && interval < 30D) self.usualInterval = self.usualInterval == 0D ? interval : self.usualInterval * 0.8 + interval * 0.2;
        }
        self.lastClock = now;
        // Capped at 100 because it is only ever compared against 2.
        self.samples = Math.min(100, self.samples + 1);
    }

    @Override public void onTick(Minecraft mc) {
        if (mc.level == null || mc.player == null || mc.hasSingleplayerServer()) { clear(); return; }
        long now = System.nanoTime();
        bind(mc.level, now);
        if (mc.level.tickRateManager().isFrozen()) {
            // A frozen tick rate pauses clock updates; do not treat that as a stall.
            lastClock = 0L;
            samples = 0;
            warned = false;
            usualInterval = 0D;
            // Restarting joined also restarts the 10 s grace period once the tick rate unfreezes.
            joined = now;
            return;
        }
        // Needs two recorded updates and 10 s since binding to the level. After a warning it stays
        // quiet until an update clears warned.
        if (samples < 2 || now - joined < 10_000_000_000L || warned) return;
        double elapsed = (now - lastClock) / 1_000_000_000D;
        // With threshold 5 and usualInterval 1.2, the limit is max(5, 3.6) = 5 s. A usual gap of
        // 2.5 s would raise it to 7.5 s.
        double limit = Math.max(threshold.get(), usualInterval * 3D);
        if (elapsed >= limit) {
            warned = true;
            notice(String.format(Locale.ROOT, "No world-clock updates for %.1fs. The server or connection may be slow.", elapsed), false);
        }
    }

    private void bind(ClientLevel current, long now) {
        // Identity check: a new ClientLevel object, as on a world change, clears all timing state
        // and starts a new grace period.
        if (level == current) return;
        clear();
        level = current;
        joined = now;
    }

    private void notice(String text, boolean positive) {
        if (chat.isOn()) GoonChat.info("Server Watch: " + text);
        if (notifications.isOn()) FeedbackHud.post("server-watch", "Server Watch", text, positive);
    }

    private void clear() {
        level = null;
        joined = 0L;
        lastClock = 0L;
        samples = 0;
        usualInterval = 0D;
        warned = false;
    }

    public static void reset() {
        if (instance != null) instance.clear();
    }

    @Override protected void onEnable() { clear(); }
    @Override protected void onDisable() { clear(); }
}
