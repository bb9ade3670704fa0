/*
 * Overrides the overworld time of day seen by sky and light visuals while leaving the day count
 * untouched. ticks maps the chosen mode to a tick within the 24000-tick day. visualClock wraps a
 * clock manager so that, while the module is active, the overworld clock reports that fixed time
 * and stands still. visual tells callers which environment attributes the override is meant for.
 * Enabling, disabling or changing the chosen time clears the level's environment attribute tick
 * cache, so those attributes are recomputed.
 */
package dev.zalvidor.client.modules.visual;

import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.clock.ClockInstance;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.clock.WorldClocks;

public final class TimeChanger extends Module {
    private static TimeChanger instance;
    /**
     * The attributes for which visual returns true: sky, fog, cloud and light colours, celestial
     * angles and star brightness.
     */
    private static final Set<EnvironmentAttribute<?>> VISUALS = Set.of(
            EnvironmentAttributes.SKY_COLOR,
            EnvironmentAttributes.FOG_COLOR,
            EnvironmentAttributes.SUNRISE_SUNSET_COLOR,
            EnvironmentAttributes.CLOUD_COLOR,
            EnvironmentAttributes.SUN_ANGLE,
            EnvironmentAttributes.MOON_ANGLE,
            EnvironmentAttributes.STAR_ANGLE,
            EnvironmentAttributes.STAR_BRIGHTNESS,
            EnvironmentAttributes.SKY_LIGHT_COLOR,
            EnvironmentAttributes.SKY_LIGHT_FACTOR,
            EnvironmentAttributes.AMBIENT_LIGHT_COLOR);

    private final ModeSetting mode = add(new ModeSetting("time", "Time of day", "Day", "Day", "Sunrise", "Sunset", "Night", "Custom"));
    /**
     * Range 0 to 23900 in steps of 100 keeps the custom time inside one 24000-tick day.
     */
    private final NumberSetting custom = add(new NumberSetting("custom_ticks", "Custom time (ticks)", 6000.0, 0.0, 23900.0, 100.0));

    /**
     * Starts at -1, outside the settings' 0 to 23900 range, so the first onTick sees a change and
     * refreshes.
     */
    private int previous = -1;

    public TimeChanger() {
        super("time_changer", "Time Changer", "Choose your local sky and daylight. Server time, sleeping, spawns and World Time HUD stay real. Opt-in.", Category.VISUAL, false);
        instance = this;
    }

    public static boolean active() {
        return instance != null && instance.isEnabled();
    }

    public static int ticks() {
        // With no instance the result is 6000, the same as the Day default.
        if (instance == null) return 6000;
        return switch (instance.mode.get()) {
            case "Sunrise" -> 0;
            case "Sunset" -> 12_000;
            case "Night" -> 18_000;
            case "Custom" -> instance.custom.intValue();
            default -> 6000;
        };
    }

    public static boolean visual(EnvironmentAttribute<?> attribute) {
        return VISUALS.contains(attribute);
    }

    // Wraps the overworld clock so visuals see the chosen time of day while the real day count is kept.
    public static ClockManager visualClock(ClockManager original) {
        return definition -> {
            ClockInstance real = original.getInstance(definition);
            // Clocks other than the overworld's pass through untouched.
            if (!definition.is(WorldClocks.OVERWORLD)) return real;
            Wrapped cached = wrapped;
            // One shared wrapper is reused until the manager returns a different real instance,
            // compared by identity. Only then is a new wrapper built.
            if (cached == null || cached.real() != real) {
                cached = new Wrapped(real, new ClockInstance() {
                    @Override
                    public long totalTicks() {
                        // Keeps the whole days and replaces the time within the day. For example,
                        // 50500 real ticks in Night mode gives floorDiv 2, so 48000 + 18000 =
                        // 66000.
                        return active()
                                ? Math.floorDiv(real.totalTicks(), 24_000) * 24_000L + ticks()
                                : real.totalTicks();
                    }

                    @Override
                    public float partialTick() {
                        // While active, a zero partial tick, a zero rate and a paused state keep
                        // the visual time from drifting between ticks.
                        return active() ? 0f : real.partialTick();
                    }

                    @Override
                    public float rate() {
                        return active() ? 0f : real.rate();
                    }

                    @Override
                    public boolean isPaused() {
                        return active() || real.isPaused();
                    }
                });
                wrapped = cached;
            }
            return cached.visual();
        };
    }

    private record Wrapped(ClockInstance real, ClockInstance visual) {}
    /**
     * Volatile so a wrapper stored by one thread is seen by any other thread that reads the clock.
     */
    private static volatile Wrapped wrapped;

    @Override
    public void onTick(Minecraft mc) {
        // Refreshes only when the chosen tick value changes, so the cache is not cleared every
        // tick.
        if (previous != ticks()) {
            previous = ticks();
            refresh();
        }
    }

    @Override
    protected void onEnable() {
        refresh();
    }

    @Override
    protected void onDisable() {
        refresh();
    }

    private static void refresh() {
        var level = Minecraft.getInstance().level;
        // Without a loaded level there is no cache to clear.
        if (level != null) level.environmentAttributes().invalidateTickCache();
    }
}
