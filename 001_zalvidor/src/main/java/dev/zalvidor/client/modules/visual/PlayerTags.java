/*
 * Extends a player's nametag through the static decorate hook. Distance, health and ping suffixes
 * are each appended according to their own setting. The tag is returned unchanged unless the
 * module is on and the player is another player who is visible, not spectating, within the detail
 * range and in the local player's line of sight.
 */
package dev.zalvidor.client.modules.visual;

import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/**
 * Adds useful readable details to visible player nametags. Displayed health is whatever the
 * server reports.
 */
public final class PlayerTags extends Module {
     private static PlayerTags instance;

    private final BooleanSetting distance = add(new BooleanSetting("distance", "Distance", true));
    private final BooleanSetting health = add(new BooleanSetting("health", "Reported health (server dependent)", false));
    private final BooleanSetting ping = add(new BooleanSetting("ping", "Reported ping", false));
    private final NumberSetting range = add(new NumberSetting("range", "Detail distance", 24, 4, 48, 1, " m"));

    public PlayerTags() {
        super("player_tags", "Player Tags", "Distance and optional server-reported health/ping on visible player names", Category.VISUAL, false);
        instance = this;
    }

    /**
     * Returns the same component it was given, with no copy made, in every case that is skipped.
     */
    public static Component decorate(Player player, Component original) {
        Minecraft mc = Minecraft.getInstance();
        if (original == null || instance == null || !instance.isEnabled()
                || mc.player == null || player == mc.player || player.isInvisible()
                || player.isSpectator()
                 || player.distanceToSqr(mc.player) > instance.range.get().doubleValue() * instance.range.get().doubleValue()
                 || !mc.player.hasLineOfSight(player)) {
            return original;
        }
        // Appends to a copy, so the component passed in is not changed.
        MutableComponent result = original.copy();
        if (instance.distance.isOn()) {
            // Rounded to whole metres with Locale.ROOT so the number format does not depend on the
            // system locale: 12.6 becomes "  13 m".
            result.append(Component.literal(String.format(Locale.ROOT, "  %.0f m", player.distanceTo(mc.player)))
                    .withStyle(ChatFormatting.GRAY));
        }
        if (instance.health.isOn()) {
            // Shows the health value the client holds for that player, rounded and prefixed with
            // "~".
            result.append(Component.literal(String.format(Locale.ROOT, "  ~%.0f HP", player.getHealth()))
                    .withStyle(ChatFormatting.GREEN));
        }
        if (instance.ping.isOn() && mc.getConnection() != null) {
            // The latency comes from the connection's player-info entry; without a connection or
            // an entry, no ping is appended.
            PlayerInfo info = mc.getConnection().getPlayerInfo(player.getUUID());
            if (info != null) {
                result.append(Component.literal("  " + info.getLatency() + " ms")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        return result;
    }
}
