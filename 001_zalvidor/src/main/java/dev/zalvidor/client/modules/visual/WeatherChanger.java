/*
 * Replaces the precipitation level the game would use with a local value. Server mode or a
 * disabled module returns the original. Clear returns 0. Rain returns intensity / 100, for example
 * 70% gives 0.7 with a floor of 0.1.
 */
package dev.zalvidor.client.modules.visual;

import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

public final class WeatherChanger extends Module {
    private static WeatherChanger instance;
    private final ModeSetting mode = add(new ModeSetting("mode", "Visible precipitation", "Clear", "Clear", "Rain", "Server"));
    private final NumberSetting intensity = add(new NumberSetting("intensity", "Rain intensity", 70d, 10d, 100d, 5d, "%"));

    public WeatherChanger() {
        super("weather_changer", "Weather Changer", "Clear or add local rain/snow visuals. Biomes stay real; sky, sound and server weather stay unchanged.", Category.VISUAL, false);
        instance = this;
    }

    public static float precipitation(float original) {
        if (instance == null || !instance.isEnabled() || instance.mode.is("Server")) return original;
        return instance.mode.is("Clear") ? 0f : instance.intensity.floatValue() / 100f;
    }
}
