/*
 * Formats the player's position, an estimated Nether or Overworld portal position, or a saved
 * waypoint as text, shows it in chat, and can copy it to the clipboard. Each public method returns
 * 1 on success and 0 after reporting an error in chat, which suits a command result.
 */
package dev.zalvidor.client.utility;

import dev.zalvidor.client.GoonChat;
import dev.zalvidor.client.modules.world.WorldHuds;
import dev.zalvidor.client.waypoint.Waypoint;
import dev.zalvidor.client.waypoint.WaypointManager;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** Chat and clipboard output of player and waypoint locations. */
public final class LocationTools {
    private LocationTools() {
    }

    public static int coordinates(Player player, boolean copy) {
        BlockPos pos = player.blockPosition();
        String dimension = player.level().dimension().identifier().toString();
        // The line shows the readable dimension name, then the raw identifier in brackets, then
        // the block coordinates.
        String text = WorldHuds.dimensionName(dimension) + " [" + dimension + "]: "
                + pos.getX() + " " + pos.getY() + " " + pos.getZ();
        output(text, copy);
        return 1;
    }

    public static int portal(Player player, boolean copy) {
        BlockPos pos = player.blockPosition();
        String dimension = player.level().dimension().identifier().toString();
        String destination;
        int x;
        int z;
        if (dimension.equals("minecraft:overworld")) {
            destination = "Nether";
            // floorDiv rounds toward negative infinity, so X -13 gives -2; plain division would
            // give -1 and point to the wrong block.
            x = Math.floorDiv(pos.getX(), 8);
            z = Math.floorDiv(pos.getZ(), 8);
        } else if (dimension.equals("minecraft:the_nether")) {
            destination = "Overworld";
            // Going from the Nether to the Overworld multiplies by 8, so X 5 becomes 40.
            x = pos.getX() * 8;
            z = pos.getZ() * 8;
        } else {
            // Any other dimension, such as the End, has no conversion and returns 0.
            GoonChat.error("Portal conversion is only defined for the Overworld and Nether.");
            return 0;
        }
        output(destination + " portal estimate: X " + x + ", Z " + z
                + " (vanilla 8:1; height and portal placement may differ)", copy);
        return 1;
    }

    public static int waypoint(String name) {
        Optional<Waypoint> waypoint = WaypointManager.byName(name);
        if (waypoint.isEmpty()) {
            GoonChat.error("No waypoint called '" + name + "'");
            return 0;
        }
        Waypoint w = waypoint.get();
        // Runs of control characters or whitespace collapse to one space and the ends are trimmed,
        // so a name containing line breaks prints on one line.
        String plainName = w.name().replaceAll("[\\p{Cntrl}\\s]+", " ").strip();
        output(plainName + " — " + WorldHuds.dimensionName(w.dimension()) + " [" + w.dimension() + "]: "
                + w.x() + " " + w.y() + " " + w.z(), true);
        return 1;
    }

    private static void output(String text, boolean copy) {
        // The clipboard is set before the chat message, and the "Copied: " prefix appears only
        // when copying.
        if (copy) Minecraft.getInstance().keyboardHandler.setClipboard(text);
        GoonChat.info((copy ? "Copied: " : "") + text);
    }
}
