/*
 * Checks Module's enable state and settings through a small subclass that counts its onEnable and
 * onDisable calls. setEnabled and toggle fire a callback only on a real change, loadEnabled sets
 * the state with none, and resetSettings returns each setting to its default.
 */
package dev.zalvidor.client.module;

import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModuleTest {

    /** Counts its enable and disable calls. */
    private static final class Probe extends Module {
        /**
         * Declared first, so it must be the first entry in settings(); the last test checks that
         * order.
         */
        final BooleanSetting flag = add(new BooleanSetting("flag", "Flag", true));
        final NumberSetting level = add(new NumberSetting("level", "Level", 5, 0, 10, 1));
        int enables, disables;

        Probe(boolean enabledByDefault) {
            super("probe", "Probe", "Test module", Category.UTILITY, enabledByDefault);
        }

        @Override protected void onEnable() { enables++; }
        @Override protected void onDisable() { disables++; }
    }

    @Test
    void setEnabledFiresOnlyOnAChange() {
        Probe probe = new Probe(false);
        // Already disabled, so no callback runs.
        probe.setEnabled(false);
        assertEquals(0, probe.enables + probe.disables);
        probe.setEnabled(true);
        probe.setEnabled(true);
        assertEquals(1, probe.enables);
        probe.toggle();
        assertFalse(probe.isEnabled());
        assertEquals(1, probe.disables);
    }

    @Test
    void loadEnabledHasNoSideEffects() {
        Probe probe = new Probe(true);
        // Only the state changes; neither callback runs, even across two changes.
        probe.loadEnabled(false);
        probe.loadEnabled(true);
        assertTrue(probe.isEnabled());
        assertEquals(0, probe.enables + probe.disables);
    }

    @Test
    void resetSettingsRestoresEveryDefault() {
        Probe probe = new Probe(false);
        probe.flag.toggle();
        probe.level.set(9d);
        probe.resetSettings();
        assertTrue(probe.flag.isOn());
        assertEquals(5, probe.level.intValue());
        assertEquals(probe.flag, probe.settings().getFirst());
    }
}
