package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.tracker.SessionStats;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Input;

/** Small convenience modules grouped together. */
public final class UtilityModules {

    private UtilityModules() {}

    /** Toggle-sprint analogue: while moving forward, sprinting is applied automatically. */
    public static class ToggleSprint extends Module {
        /**
         * Set by the constructor so the static hook adjust can reach the module. While it is still
         * null, adjust returns the input unchanged.
         */
        private static ToggleSprint instance;

        public ToggleSprint() {
            super(
                    "toggle_sprint",
                    "Toggle Sprint",
                    "Sprint while moving forward; idle, sneaking and menus use normal input",
                    Category.UTILITY,
                    false);
            instance = this;
        }

        /** Returns the input with sprint set when moving forward in the world, otherwise unchanged. */
        public static Input adjust(Input input) {
            // Input already sprinting, not pressing forward, pressing back, or sneaking is left
            // alone, so sprint is only added to plain forward movement.
            if (instance == null
                    || !instance.isEnabled()
                    || input.sprint()
                    || !input.forward()
                    || input.backward()
                    || input.shift()) {
                return input;
            }
            Minecraft mc = Minecraft.getInstance();
            // Only while actually actively in the world, not in a menu or after death.
            if (mc.player == null
                    || mc.level == null
                    || mc.player.isDeadOrDying()
                    || mc.gui.screen() != null
                    || mc.gui.overlay() != null
                    || !mc.isWindowActive()
                    || mc.isPaused()) {
                return input;
            }
            // Every flag is copied as it was; only the last one, sprint, is forced to true.
            return new Input(
                    input.forward(),
                    input.backward(),
                    input.left(),
                    input.right(),
                    input.jump(),
                    input.shift(),
                    true);
        }
    }

    /**
     * Toggle sneak: keeps the vanilla toggle-crouch option forced on while enabled, so one tap of
     * sneak keeps sneaking until the next tap. Touches no movement input itself, only reuses the
     * vanilla mechanism.
     */
    public static class ToggleSneak extends Module {
        public ToggleSneak() {
            super(
                    "toggle_sneak",
                    "Toggle Sneak",
                    "Tap sneak to start sneaking, tap again to stop",
                    Category.UTILITY,
                    false);
        }

        @Override
        public void onTick(Minecraft mc) {
            // Checked every tick, so switching toggle crouch off in the options menu is undone
            // while the module stays enabled.
            if (!mc.options.toggleCrouch().get()) {
                mc.options.toggleCrouch().set(true);
            }
        }

        @Override
        protected void onDisable() {
            Minecraft mc = Minecraft.getInstance();
            // Sets the option back to off regardless of its earlier value. Releasing the key keeps
            // a toggled crouch from staying held once the option is off.
            mc.options.toggleCrouch().set(false);
            mc.options.keyShift.setDown(false);
        }
    }

    /** Prefixes chat messages with a 24h clock time, with optional seconds. */
    public static class ChatTimestamps extends Module {
        private static ChatTimestamps instance;
        private static final DateTimeFormatter H24 = DateTimeFormatter.ofPattern("HH:mm");
        private static final DateTimeFormatter H24_SECONDS =
                DateTimeFormatter.ofPattern("HH:mm:ss");

        private final BooleanSetting seconds = add(new BooleanSetting("seconds", "Show seconds", false));

        public ChatTimestamps() {
            super("chat_timestamps", "Chat Timestamps", "Adds the time to every chat message", Category.UTILITY, false);
            instance = this;
        }

        public static Component decorate(Component message) {
            if (instance == null || !instance.isEnabled()) {
                return message;
            }
            // The time is read when the message is decorated, not when it was sent; for example
            // 14:05, or 14:05:09 with seconds on.
            String time = LocalTime.now().format(instance.seconds.isOn() ? H24_SECONDS : H24);
            // Grey
            MutableComponent stamp = Component.literal("[" + time + "] ")
                    .withStyle(style -> style.withColor(0x8B9099));
            // The stamp is the root component and the message is appended after it.
            return stamp.append(message);
        }
    }

    /**
     * Two chat niceties in one module: repeated messages stack into one line with a counter,
     * and the scrollback keeps 1000 messages instead of the vanilla 100.
     */
    public static class BetterChat extends Module {
        private static final int VANILLA_HISTORY = 100;
        private static BetterChat instance;
        private final BooleanSetting stackRepeats =
                add(new BooleanSetting("stack_repeats", "Stack repeated messages", true));
        private final BooleanSetting longHistory =
                add(new BooleanSetting("long_history", "Keep 1000 messages", true));

        public BetterChat() {
            super(
                    "better_chat",
                    "Better Chat",
                    "Repeated messages stack into one line with a counter, and chat keeps 1000 messages",
                    Category.UTILITY,
                    true);
            instance = this;
        }

        /** The scrollback cap. */
        public static int historySize() {
            // A missing instance, a disabled module or the option switched off all give the
            // vanilla 100.
            return instance != null && instance.isEnabled() && instance.longHistory.isOn()
                    ? 1000
                    : VANILLA_HISTORY;
        }

        /** Whether an equal consecutive line collapses into a "(xN)" counter. */
        public static boolean stacksRepeats() {
            return instance != null && instance.isEnabled() && instance.stackRepeats.isOn();
        }

        /** The message with the appended counter. */
        public static Component withCount(Component message, int count) {
            // The message is copied before the counter is appended, so the caller's component is
            // not modified. A count of 3 appends " (x3)".
            return message.copy()
                    .append(Component.literal(" (x" + count + ")")
                            .withStyle(style -> style.withColor(0x8B9099)));
        }
    }

    /** Session statistics: a small box with what you did since joining. */
    public static class SessionStatsHud extends TextHudModule {
        public SessionStatsHud() {
            super(
                    "session_stats",
                    "Session Stats",
                    "Playtime, kills, deaths, blocks, distance, XP and items this session",
                    Category.UTILITY,
                    false,
                    HudPosition.leftColumn(160));
        }

        @Override
        protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
            lines.add(new Line("Session", SessionStats.formatDuration(SessionStats.durationMs())));
            lines.add(new Line("Kills", Integer.toString(SessionStats.mobsKilled())));
            // Deaths switch to a second colour once the count is above zero.
            lines.add(new Line("Deaths", Integer.toString(SessionStats.deaths()),
                    SessionStats.deaths() > 0 ? 0xFFF0616D : 0xFFF4F5F7));
            lines.add(new Line("Blocks", Integer.toString(SessionStats.blocksMined())));
            lines.add(new Line("Travelled", SessionStats.formatDistance(SessionStats.distance())));
            lines.add(new Line("XP gained", Integer.toString(SessionStats.xpGained())));
            lines.add(new Line("Items", Integer.toString(SessionStats.itemsPickedUp())));
        }
    }
}
