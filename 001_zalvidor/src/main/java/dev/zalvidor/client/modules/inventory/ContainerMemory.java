/*
 * Module whose enabled flag doubles as the switch for recording opened container contents.
 * recording and setRecording read and write it through the last constructed instance, and
 * disabling it cancels ContainerBookmarks. Its button opens the search screen on the next tick,
 * with the current screen as parent.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.ZalviDor;
import dev.zalvidor.client.gui.ContainerBookmarksScreen;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.tracker.ContainerBookmarks;

import net.minecraft.client.Minecraft;

public final class ContainerMemory extends Module {
    private static ContainerMemory instance;

    public ContainerMemory() {
        super("container_bookmarks", "Container Bookmarks", "Remember and search contents of containers you've opened", Category.INVENTORY,
                false);
        instance = this;
        add(new ButtonSetting("browse", "Search remembered contents", "Open", () -> ZalviDor.openNextTick(
                new ContainerBookmarksScreen(Minecraft.getInstance().gui.screen()))));
    }

    /**
     * Reports false before the module is constructed.
     */
    public static boolean recording() { return instance != null && instance.isEnabled(); }

    public static void setRecording(boolean value) { if (instance != null) instance.setEnabled(value); }

    @Override protected void onDisable() { ContainerBookmarks.cancel(); }
}
