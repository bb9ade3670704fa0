/*
 * Groups two small modules that have no behaviour of their own beyond a settings button. Each
 * button opens its screen, for a project board or for cosmetic loadouts, and passes the current
 * screen as the parent. These modules hold no state of their own.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.gui.LoadoutScreen;
import dev.zalvidor.client.gui.ProjectScreen;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ButtonSetting;

import net.minecraft.client.Minecraft;

public final class CompanionModules {
    /**
     * Only a container for the nested module classes, so it is never instantiated.
     */
    private CompanionModules() {}

    /**
     * Module whose only setting opens ProjectScreen.
     */
    public static final class ProjectBoard extends Module {
        public ProjectBoard() {
            super("project_board", "Project Board",
                    "Material targets, stages, manual roles and explicit friend sharing",
                    Category.UTILITY, false);
            add(new ButtonSetting("open", "Plan a build with your friends",
                    "Open board", () -> {
                        Minecraft mc = Minecraft.getInstance();
                        mc.gui.setScreen(new ProjectScreen(mc.gui.screen()));
                    }));
        }
    }

    /**
     * Module whose only setting opens LoadoutScreen.
     */
    public static final class CosmeticLoadouts extends Module {
        public CosmeticLoadouts() {
            super("cosmetic_loadouts", "Cosmetic Loadouts",
                    "Save, preview and switch your cape and visibility presets",
                    Category.UTILITY, false);
            add(new ButtonSetting("open", "Saved local outfits",
                    "Open loadouts", () -> {
                        Minecraft mc = Minecraft.getInstance();
                        mc.gui.setScreen(new LoadoutScreen(mc.gui.screen()));
                    }));
        }
    }
}
