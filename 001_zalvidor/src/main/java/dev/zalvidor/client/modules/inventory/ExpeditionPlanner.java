/*
 * Module that only opens the expedition planner screen. Both buttons schedule an ExpeditionScreen
 * for the next tick and share one lazily created ExpeditionStore. The clear button passes true so
 * the screen starts in its clear-all flow.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.ZalviDor;
import dev.zalvidor.client.config.ConfigManager;
import dev.zalvidor.client.expedition.ExpeditionStore;
import dev.zalvidor.client.gui.ExpeditionScreen;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ButtonSetting;

import net.minecraft.client.Minecraft;

/** Launcher for the planner; the real store lives in the config directory. */
public final class ExpeditionPlanner extends Module {
    /**
     * Static, so every screen and caller shares one store for the session once it is created.
     */
    private static ExpeditionStore store;

    public ExpeditionPlanner() {
        super("expedition_planner", "Expedition Planner", "Reusable packing lists, manual checks and waypoint destinations",
                Category.INVENTORY, false);
        add(new ButtonSetting("open", "Edit packing lists and trip destinations", "Open planner", () -> open(false)));
        add(new ButtonSetting("clear", "Remove all saved expedition plans after confirmation", "Clear plans...", () -> open(true)));
    }

    /** Lazily created, config-directory-backed store. */
    public static ExpeditionStore store() {
        // Created on first use and backed by expedition-plans.json inside the config directory.
        if (store == null) store = new ExpeditionStore(ConfigManager.dir().resolve("expedition-plans.json"));
        return store;
    }

    private static void open(boolean clear) {
        ZalviDor.openNextTick(new ExpeditionScreen(Minecraft.getInstance().gui.screen(), store(), clear));
    }
}
