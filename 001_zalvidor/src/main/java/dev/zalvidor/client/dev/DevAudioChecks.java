/*
 * Drives Sound Control through its settings and buttons once the client has loaded, checking the
 * gain SoundControl.gain reports after each step. It runs once, on the twentieth tick with no
 * overlay, and takes a config snapshot that finally always reapplies, saves and syncs. A pass logs
 * the number of checks and stops the client; a failed check throws out of the tick handler
 * instead.
 */
package dev.zalvidor.client.dev;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.zalvidor.Goon;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.modules.utility.SoundControl;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** Executes the Sound Control volume path (setting to gain) in the real client during development. */
public final class DevAudioChecks {
    private static final Identifier VILLAGER = Identifier.withDefaultNamespace("entity.villager.ambient");
    private static final Identifier UNLISTED = Identifier.withDefaultNamespace("entity.zombie.ambient");
    private static int tick, checks;

    private DevAudioChecks() {}

    /** Registers only when the system property is true. No world is needed, so it runs from the title screen. */
    public static void init() {
        // Boolean.getBoolean reads the JVM system property, so the tick handler is registered only
        // when that property is the string true.
        if (Boolean.getBoolean("zalvidor.audioChecks")) ClientTickEvents.END_CLIENT_TICK.register(DevAudioChecks::tick);
    }

    private static void tick(Minecraft client) {
        if (!client.isGameLoadFinished() || client.gui.overlay() != null) return;
        // tick counts only ticks that get past the load and overlay test, so the run happens
        // exactly once. Every later tick returns here.
        if (++tick != 20) return;
        // ConfigManager.apply with this snapshot in finally undoes every change made below, even
        // when a check throws.
        JsonObject before = ConfigManager.capture();
        SoundControl mixer = (SoundControl) ModuleManager.all().stream()
                .filter(m -> m.id().equals("sound_control")).findFirst().orElseThrow();
        NumberSetting villagers = (NumberSetting) mixer.settings().stream()
                .filter(s -> s.id().equals("villagers")).findFirst().orElseThrow();
        try {
            // The module is turned off first, so the first check sees it disabled whatever the
            // saved config held.
            mixer.loadEnabled(false);
            villagers.set(35d);
            gain(VILLAGER, 1f, "Disabled module keeps full gain");
            mixer.setEnabled(true);
            // A level of 35 becomes gain 0.35 only while the module is on. The zombie event
            // belongs to no group and stays at 1.
            gain(VILLAGER, .35f, "Group level becomes gain");
            gain(UNLISTED, 1f, "Unlisted event keeps full gain");
            villagers.set(Double.NaN);
            gain(VILLAGER, 1f, "Non-finite level falls back to 100%");
            // fromJson takes values the way saved config would. 250 must clamp to full gain and -5
            // to silence.
            villagers.fromJson(new JsonPrimitive(250));
            gain(VILLAGER, 1f, "Saved level above range clamped");
            villagers.fromJson(new JsonPrimitive(-5));
            gain(VILLAGER, 0f, "Saved level below range clamped");
            press(mixer, "quiet_base");
            gain(VILLAGER, .25f, "Quiet base levels");
            press(mixer, "restore_levels");
            gain(VILLAGER, 1f, "Restore all levels");
            villagers.set(50d);
            // The refresh path runs with a changed level and must not throw.
            SoundControl.sync(client);
            mixer.setEnabled(false);
            gain(VILLAGER, 1f, "Disabling restores full gain");
        } finally {
            ConfigManager.apply(before, true, false);
            ConfigManager.save();
            SoundControl.sync(client);
        }
        Goon.LOGGER.info("AUDIO CHECKS PASSED: {} assertions; disabled/enabled gain, unlisted events, non-finite and out-of-range levels, quiet/restore buttons, sync", checks);
        // Reached only when every check passed, since a throw leaves the method right after
        // finally.
        client.stop();
    }

    private static void press(SoundControl mixer, String id) {
        ((ButtonSetting) mixer.settings().stream().filter(s -> s.id().equals(id)).findFirst().orElseThrow()).press();
    }

    /** A tolerance of 0.0005 absorbs the float percent-to-gain conversion. */
    private static void gain(Identifier id, float expected, String label) {
        // Each call counts as one assertion in the final log line.
        checks++;
        float actual = SoundControl.gain(id);
        if (Math.abs(actual - expected) >= 0.0005f) throw new IllegalStateException(label + ": " + actual + " vs " + expected);
    }
}
