/*
 * Scales sound events by group. Each group is one percentage setting, and events maps every sound
 * identifier in that group to the shared setting. gain turns the setting into a multiplier for an
 * identifier and then lets SoundInspector override it. sync watches the enabled state and every
 * level, and asks the sound manager to refresh master volume only when something changed. Two
 * buttons set or reset all levels at once and mark the config dirty, and a third opens the
 * inspector screen.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.gui.SoundInspectorScreen;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.module.setting.Setting;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/**
 * Volume levels for groups of sound events, so noisy sources can be quieted
 * without lowering every sound.
 */
public final class SoundControl extends Module {

    private static SoundControl instance;

    /**
     * One entry per sound identifier. If a path appeared in two groups, the group registered later
     * would replace the earlier mapping.
     */
    private final Map<Identifier, NumberSetting> events = new HashMap<>();
    /**
     * Insertion-ordered, so quietBase and sync walk the groups by position in the order the
     * constructor registers them.
     */
    private final Map<String, NumberSetting> levels = new LinkedHashMap<>();
    /**
     * One slot per group, in levels order. This array and the values array in quietBase must both
     * grow if a group is added.
     */
    private final double[] previous = new double[10];
    private boolean previousEnabled;

    public SoundControl() {
        super("sound_control", "Sound Control", "Quiet villagers, portals and machinery without lowering every sound",
                Category.UTILITY, false);

        group("villagers", "Villager chatter", "entity.villager.ambient",
                "entity.villager.celebrate", "entity.villager.no", "entity.villager.trade", "entity.villager.yes");
        group("animals", "Farm animal chatter", "entity.cow.ambient", "entity.sheep.ambient", "entity.pig.ambient",
                "entity.chicken.ambient", "entity.cat.ambient", "entity.wolf.ambient", "entity.horse.ambient",
                "entity.donkey.ambient", "entity.llama.ambient", "entity.goat.ambient", "entity.camel.ambient",
                "entity.frog.ambient", "entity.rabbit.ambient");
        group("portals", "Nether portal", "block.portal.ambient", "block.portal.trigger", "block.portal.travel");
        group("rain", "Rain", "weather.rain", "weather.rain.above");
        group("thunder", "Thunder", "entity.lightning_bolt.thunder");
        group("pistons", "Pistons", "block.piston.extend", "block.piston.contract");
        group("minecarts", "Minecart rumble", "entity.minecart.inside", "entity.minecart.inside.underwater",
                "entity.minecart.riding");
        group("fire", "Fire, lava and campfires", "block.fire.ambient", "block.lava.ambient", "block.lava.pop",
                "block.campfire.crackle");
        group("anvils", "Anvils", "block.anvil.land", "block.anvil.use", "block.anvil.break");
        group("beacons", "Beacons", "block.beacon.ambient", "block.beacon.activate", "block.beacon.deactivate",
                "block.beacon.power_select");

        add(new ButtonSetting("quiet_base", "Quiet base levels (does not enable)", "Apply", this::quietBase));
        add(new ButtonSetting("restore_levels", "Restore all levels to 100%", "Restore", () -> {
            levels.values().forEach(Setting::reset);
            ConfigManager.markDirty();
        }));
        add(new ButtonSetting("inspector", "Identify sounds and temporarily adjust individual IDs", "Inspect", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new SoundInspectorScreen(mc.gui.screen()));
        }));
        // NaN never equals a level, so the first sync always sees a change and refreshes volumes.
        Arrays.fill(previous, Double.NaN);
        instance = this;
    }

    /** Missing or non-finite values fall back to 100%. */
    private void group(String id, String name, String... paths) {
        NumberSetting setting = add(new NumberSetting(id, name, 100, 0, 100, 5, "%") {
            @Override public void set(Double value) {
                super.set(value == null || !Double.isFinite(value) ? 100.0 : value);
            }
        });
        levels.put(id, setting);
        for (String path : paths) events.put(Identifier.withDefaultNamespace(path), setting);
    }

    /**
     * Does not enable the module. Values are assigned by position, so villagers get 25, animals
     * 35, and so on through beacons at 25.
     */
    private void quietBase() {
        int[] values = {25, 35, 25, 35, 65, 35, 40, 35, 60, 25};
        int index = 0;
        for (NumberSetting setting : levels.values()) setting.set((double) values[index++]);
        ConfigManager.markDirty();
    }

    /** Gain for a sound event, after any individual inspector override. */
    public static float gain(Identifier id) {
        SoundControl current = instance;
        // A disabled module, or an identifier outside every group, gives full volume, 1.0.
        NumberSetting setting = current == null || !current.isEnabled() ? null : current.events.get(id);
        // A level of 25 becomes 0.25. The inspector's own value for this identifier, if it has
        // one, then replaces it.
        float configured = setting == null ? 1.0F : setting.floatValue() * 0.01F;
        return SoundInspector.gain(id, configured);
    }

    /** Refreshes sound volumes whenever a level or the enabled state changes. */
    public static void sync(Minecraft mc) {
        SoundControl current = instance;
        if (current == null) return;
        boolean changed = current.previousEnabled != current.isEnabled();
        int index = 0;
        for (NumberSetting setting : current.levels.values()) {
            double value = setting.get();
            // Each level is compared against the value seen on the previous call, so any moved
            // slider triggers one refresh.
            if (current.previous[index] != value) changed = true;
            current.previous[index++] = value;
        }
        current.previousEnabled = current.isEnabled();
        // The refresh runs only on a change, not on every call.
        if (changed) mc.getSoundManager().refreshCategoryVolume(SoundSource.MASTER);
    }
}
