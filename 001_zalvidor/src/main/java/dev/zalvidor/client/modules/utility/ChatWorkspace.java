/*
 * Module that gates the local chat archive, with a button that opens the chat workspace screen on
 * top of whatever screen is showing. The static instance lets other code ask whether the feature
 * is on through active(), and disabling the module wipes the archive.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.gui.ChatWorkspaceScreen;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.tools.ChatArchive;

import net.minecraft.client.Minecraft;

/** Local chat archive management. */
public final class ChatWorkspace extends Module {
    private static ChatWorkspace instance;

    public ChatWorkspace() {
        super("chat_workspace", "Chat Workspaces",
                "Search this session's chat, filter known sources and save local bookmarks",
                Category.UTILITY, false);
        // The most recently constructed module becomes the one that active() reports on.
        instance = this;
        add(new ButtonSetting("open", "Search chat or read saved bookmarks",
                "Open workspace", () -> {
                    Minecraft mc = Minecraft.getInstance();
                    mc.gui.setScreen(new ChatWorkspaceScreen(mc.gui.screen()));
                }));
    }

    public static boolean active() { return instance != null && instance.isEnabled(); }

    /**
     * Disabling empties the session chat held by ChatArchive, so a later enable starts with no
     * earlier messages.
     */
    @Override protected void onDisable() { ChatArchive.clear(); }
}
