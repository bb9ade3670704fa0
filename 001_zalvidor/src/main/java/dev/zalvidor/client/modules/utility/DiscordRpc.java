/*
 * Builds a presence status line from the game state and forwards it to DiscordPresence together
 * with the module's enabled flag and the elapsed-time option. sync is static and works through the
 * last constructed instance. Disabling sends an empty, disabled update straight away, without
 * waiting for the next sync.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.gui.DiscordStatusScreen;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.social.DiscordPresence;

import net.minecraft.client.Minecraft;

public final class DiscordRpc extends Module {
    private static DiscordRpc instance;
    private final BooleanSetting activity = add(new BooleanSetting(
            "activity", "Show menu / singleplayer / multiplayer", true));
    private final BooleanSetting timer = add(new BooleanSetting("timer", "Show elapsed time", true));

    public DiscordRpc() {
        super("discord_rpc", "Discord Presence",
                "Show Goon Client on your Discord profile. Server addresses stay private.",
                Category.UTILITY, false);
        instance = this;
        add(new ButtonSetting("status", "Desktop Discord connection",
                "View status", () -> {
                    Minecraft mc = Minecraft.getInstance();
                    mc.gui.setScreen(new DiscordStatusScreen(mc.gui.screen()));
                }));
    }

    /** Pushes the current presence state; the enabled flag decides whether it is shown. */
    public static void sync(Minecraft mc) {
        if (instance == null) return;
        // Picks the first match in order: activity display off gives a generic line; no level
        // means the main menu; an integrated server means singleplayer; otherwise it is
        // multiplayer. For example, with activity on and a server world loaded, the state is
        // "Playing with friends". No server address is included.
        String state = !instance.activity.isOn() ? "Playing Minecraft"
                : mc.level == null ? "In the main menu"
                : mc.hasSingleplayerServer() ? "Singleplayer adventure" : "Playing with friends";
        // The state is sent even when the module is disabled; the enabled flag is passed so
        // DiscordPresence can decide what to show.
        DiscordPresence.update(instance.isEnabled(), state, instance.timer.isOn());
    }

    @Override
    protected void onDisable() {
        DiscordPresence.update(false, "", false);
    }
}
