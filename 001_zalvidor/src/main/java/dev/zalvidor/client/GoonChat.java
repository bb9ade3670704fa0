/*
 * Shows chat lines to the local player only, each led by a "Goon Client »" tag in the accent
 * colour, with white text for info and a fixed error colour for errors.
 */
package dev.zalvidor.client;

import dev.zalvidor.client.gui.Ui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Chat output: a coloured tag, then the message. */
public final class GoonChat {
    private GoonChat() {
    }

    /**
     * Masking with 0xFFFFFF keeps only the RGB bits of the accent value and drops any alpha, so
     * 0xFF3366CC becomes 0x3366CC.
     */
    public static MutableComponent prefix() {
        return Component.literal("Goon Client \u00bb ")
                .withStyle(s -> s.withColor(Ui.accent() & 0xFFFFFF));
    }

    public static void info(String message) {
        send(prefix().append(Component.literal(message).withStyle(s -> s.withColor(0xFFFFFF))));
    }

    public static void error(String message) {
        send(prefix().append(Component.literal(message).withStyle(s -> s.withColor(0xF0616D))));
    }

    public static void send(Component component) {
        Minecraft mc = Minecraft.getInstance();
        // With no player, for example on the title screen, the message is dropped without any
        // output.
        if (mc.player != null) {
            mc.player.sendSystemMessage(component);
        }
    }
}
