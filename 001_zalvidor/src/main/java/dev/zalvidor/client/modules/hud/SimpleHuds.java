/*
 * Groups the small text HUD modules, each a nested TextHudModule whose collect fills one Line per
 * frame from live client state: frame rate, latency, memory, wall-clock time, world time and
 * horizontal speed. The base class draws the lines, and subclasses only pick the icon, ordering,
 * chip style and visibility through overrides. Several of them colour the value with Ui.WARN or
 * Ui.BAD once it crosses a threshold.
 */
package dev.zalvidor.client.modules.hud;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.util.MemoryStats;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.phys.Vec3;

/** All single and compact text HUD pieces. */
public final class SimpleHuds {
    private SimpleHuds() {}

    /** Frames per second. */
    public static class Fps extends TextHudModule {
        public Fps() {
            super("fps", "FPS", "Frames per second", Category.HUD, true, HudPosition.topLeft(3, 1));
        }

        @Override
        protected Icons.Icon icon() {
            return Icons.Icon.LAYERS;
        }

        @Override
        protected boolean valueFirst() {
            return true;
        }

        @Override
        protected void collect(Minecraft mc, List<Line> out, boolean editing) {
            int fps = mc.getFps();
            // Colour bands: below 30 is BAD and 30 to 59 is WARN, so 45 FPS shows in the warning
            // colour and 60 or more in normal text.
            out.add(new Line("FPS", Integer.toString(fps),
                    fps < 30 ? Ui.BAD : fps < 60 ? Ui.WARN : Ui.TEXT));
        }
    }

    /** Network latency from the client's connection. */
    public static class Ping extends TextHudModule {
        public Ping() {
            super("ping", "Ping", "Your latency to the server (hidden in singleplayer)", Category.HUD, true,
                    HudPosition.topLeft(3, 12));
        }

        @Override
        protected Icons.Icon icon() {
            return Icons.Icon.GLOBE;
        }

        @Override
        protected boolean valueFirst() {
            return true;
        }

        @Override
        public boolean isVisible(Minecraft mc) {
            // Hidden in singleplayer, where the client hosts the integrated server.
            return !mc.isLocalServer();
        }

        @Override
        protected void collect(Minecraft mc, List<Line> out, boolean editing) {
            // Stays 0 when there is no connection, no player or no tab-list entry for the player's
            // UUID, and then shows as 0 ms in normal colour.
            int ping = 0;
            if (mc.getConnection() != null && mc.player != null) {
                PlayerInfo info = mc.getConnection().getPlayerInfo(mc.player.getUUID());
                ping = info != null ? info.getLatency() : 0;
            }
            out.add(new Line("ms", Integer.toString(ping),
                    ping > 200 ? Ui.BAD : ping > 100 ? Ui.WARN : Ui.TEXT));
        }
    }

    /** Memory usage by the selected counter: private RAM, process RAM or Java heap. */
    public static class Memory extends TextHudModule {
        private final ModeSetting metric = add(new ModeSetting("metric", "Memory counter",
                "Private RAM", "Private RAM", "Process RAM", "Java heap"));

        public Memory() {
            super("memory", "Memory", "Private RAM reads Windows private working set. Process RAM includes shared resident pages. Java heap is used / limit, not total RAM. Chunk loading can increase memory; garbage collection can lower it. Updates twice per second.",
                    Category.HUD, true, HudPosition.topLeft(45, 1));
        }

        @Override
        protected Icons.Icon icon() {
            return Icons.Icon.MEMORY;
        }

        @Override
        protected void measurePreview(Minecraft mc) {
            // Previews go through the live measure and render, so Edit HUD shows the real current
            // numbers.
            measure(mc, true);
        }

        @Override
        protected void renderPreview(GuiGraphicsExtractor g, Minecraft mc) {
            render(g, mc, true);
        }

        @Override
        protected void collect(Minecraft mc, List<Line> out, boolean editing) {
            MemoryStats.Sample memory = MemoryStats.sample();
            // Both RAM counters share one layout; only the Java heap path below computes a
            // percentage and colour.
            if (!metric.is("Java heap")) {
                long bytes = metric.is("Private RAM") ? memory.privateBytes() : memory.processBytes();
                // A negative byte count marks the counter as unreadable and shows N/A. Otherwise
                // shifting right by 20 converts to whole MiB, so 536870912 bytes reads 512.
                String value = bytes < 0 ? "N/A" : Long.toString(bytes >> 20);
                String label = metric.is("Private RAM") ? "private RAM" : "resident RAM";
                out.add(Line.rich(java.util.List.of(
                        Segment.value(value), Segment.unit("MiB").gap(2f),
                        Segment.extra(label).gap(5f))));
                return;
            }
            // Math.max guards against a zero heap limit; 600 MiB used of 800 MiB gives 75 percent.
            int percent = (int) (memory.heapUsed() * 100 / Math.max(1, memory.heapLimit()));
            Segment value = Segment.value((memory.heapUsed() >> 20) + "/" + (memory.heapLimit() >> 20));
            // Above 70 percent the value turns WARN and above 85 BAD, so 75 warns and 90 is bad.
            if (percent > 70) value = value.color(percent > 85 ? Ui.BAD : Ui.WARN);
            out.add(Line.rich(java.util.List.of(value, Segment.unit("MiB").gap(2f),
                    Segment.extra("heap [" + percent + "%]").gap(5f))));
        }
    }

    /** Real-world time as a chip. */
    public static class Clock extends TextHudModule {
        private static final DateTimeFormatter H24 = DateTimeFormatter.ofPattern("HH:mm");
        private static final DateTimeFormatter H12 = DateTimeFormatter.ofPattern("h:mm a");
        /**
         * Defaults to the 24-hour HH:mm pattern.
         */
        private final BooleanSetting twentyFour = add(new BooleanSetting("24h", "24-hour", true));

        public Clock() {
            super("clock", "Clock", "Real-world time", Category.HUD, true, HudPosition.topCenter(0, 5));
        }

        @Override
        protected boolean chip() {
            return true;
        }

        @Override
        protected dev.zalvidor.client.gui.render.Icons.Icon icon() {
            // No icon; the clock draws as a chip holding only the time.
            return null;
        }

        @Override
        protected void collect(Minecraft mc, List<Line> out, boolean editing) {
            // The empty label leaves only the formatted time, either 14:05 or 2:05 PM style
            // depending on the setting.
            out.add(new Line("", LocalTime.now().format(twentyFour.isOn() ? H24 : H12)));
        }
    }

    /** In-game day count and clock time. */
    public static class WorldTime extends TextHudModule {
        public WorldTime() {
            super("world_time", "World Time", "In-game day count and time", Category.HUD, false,
                    HudPosition.leftColumn(82));
        }

        @Override
        protected Icons.Icon icon() {
            return Icons.Icon.TIMER;
        }

        @Override
        protected void collect(Minecraft mc, List<Line> out, boolean editing) {
            // Without a loaded level, the fallback of 6000 ticks renders as Day 1, 12:00.
            long time = mc.level != null ? mc.level.getDefaultClockTime() : 6000L;
            long day = time / 24000L + 1;
            long timeOfDay = time % 24000L;
            // Tick 0 of a day is 06:00, hence the +6 hour shift wrapped at 24: time 18000 gives
            // (18 + 6) % 24 = 0, midnight.
            long hours = (timeOfDay / 1000L + 6) % 24;
            // Each 1000 ticks is one hour, so 500 leftover ticks become 30 minutes.
            long minutes = (timeOfDay % 1000L) * 60 / 1000;
            // Ticks 13000 to 22999 count as night and colour the line WARN.
            boolean night = timeOfDay >= 13000 && timeOfDay < 23000;
            out.add(new Line("Day " + day,
                    String.format("%02d:%02d %s", hours, minutes, night ? "(night)" : ""),
                    night ? Ui.WARN : Ui.TEXT));
        }
    }

    /** Horizontal movement speed in blocks per second. */
    public static class Speed extends TextHudModule {
        public Speed() {
            super("speed", "Speed", "Horizontal speed in blocks per second", Category.HUD, true,
                    new HudPosition(0, 1, 1, -15, 0, 1));
        }

        @Override
        protected Icons.Icon icon() {
            return Icons.Icon.GAUGE;
        }

        @Override
        protected boolean valueFirst() {
            return true;
        }

        @Override
        protected void collect(Minecraft mc, List<Line> out, boolean editing) {
            double bps = 0;
            if (mc.player != null) {
                // Difference between this tick's position and the previous tick's stored xo/yo/zo.
                Vec3 delta = mc.player.position().subtract(mc.player.xo, mc.player.yo, mc.player.zo);
                // Vertical motion is ignored; at 20 ticks per second, 0.2 blocks per tick shows as
                // 4.0 b/s.
                bps = Math.sqrt(delta.x * delta.x + delta.z * delta.z) * 20.0;
            }
            out.add(new Line("b/s", String.format("%.1f", bps)));
        }
    }
}
