/*
 * Captures sound requests into a shared SoundJournal and exposes per-identifier gains that
 * SoundControl.gain consults. sync binds the journal to the current level, clearing it on a level
 * change, and stops capture while the module is off. It rebuilds the gain lookup from adjusted
 * journal rows only when the enabled state or the journal's gain revision changes. record adds a
 * sound only while watching, in the bound world, with no screen or overlay open.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.gui.SoundInspectorScreen;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.tools.SoundJournal;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/**
 * Records sounds requested by the client and supplies temporary per-ID gains.
 */
public final class SoundInspector extends Module {

    private static SoundInspector instance;
    private static final SoundJournal JOURNAL = new SoundJournal(System::nanoTime);
    /**
     * Replaced as a whole by an immutable copy rather than mutated in place. It is volatile so
     * readers on other threads see each new map.
     */
    private static volatile Map<Identifier, Float> lookup = Map.of();
    private static Object world;
    private static boolean previousEnabled;
    private static long previousRevision = -1L;

    public SoundInspector() {
        super("sound_inspector", "Sound Inspector", "Identify noisy sound events and set temporary individual levels",
                Category.UTILITY, false);
        instance = this;
        add(new ButtonSetting("open", "Watch sound requests and adjust individual IDs", "Open inspector", () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new SoundInspectorScreen(mc.gui.screen()));
        }));
    }

    public static SoundJournal journal() { return JOURNAL; }

    public static void watch() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) throw new IllegalArgumentException("Join a world to watch sounds.");
        sync(mc); // bind to the current world before the capture begins
        instance.setEnabled(true);
        // Must come after setEnabled and the sync above, because a sync that still sees the module
        // disabled stops the journal.
        JOURNAL.watch();
    }

    public static boolean active() { return instance != null && instance.isEnabled(); }

    public static float gain(Identifier id, float fallback) {
        // When the module is inactive or no identifier is adjusted, the caller's value, such as
        // SoundControl's group level, passes through unchanged.
        if (!active() || lookup.isEmpty()) return fallback;
        Float gain = lookup.get(id);
        return gain == null ? fallback : gain;
    }

    public static void record(SoundInstance sound) {
        if (!active() || !JOURNAL.watching()) return;
        Minecraft mc = Minecraft.getInstance();
        // Only record while playing in the current world with no screen or overlay open.
        if (mc.level == null || mc.level != world || mc.player == null
                || mc.gui.screen() != null || mc.gui.overlay() != null) return;
        JOURNAL.record(sound.getIdentifier().toString(), sound.getSource().name());
    }

    public static void sync(Minecraft mc) {
        if (world != mc.level) {
            JOURNAL.clear();
            world = mc.level;
        }
        boolean enabled = active();
        if (!enabled) JOURNAL.stop(); // stop watching while the module is disabled
        long revision = JOURNAL.gainRevision();
        if (enabled == previousEnabled && revision == previousRevision) return;
        HashMap<Identifier, Float> next = new HashMap<>();
        for (SoundJournal.Row row : JOURNAL.rows()) {
            // A row at 50 percent becomes a gain of 0.5. Unadjusted rows are left out, so they
            // fall back to the caller's value.
            if (row.adjusted()) next.put(Identifier.parse(row.id()), row.percent() * 0.01F);
        }
        lookup = Map.copyOf(next);
        // Refreshed after the new map is published, so the sound manager reads the new gains.
        mc.getSoundManager().refreshCategoryVolume(SoundSource.MASTER);
        previousEnabled = enabled;
        previousRevision = revision;
    }
}
