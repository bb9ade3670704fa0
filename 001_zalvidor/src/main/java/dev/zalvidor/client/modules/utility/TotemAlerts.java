/*
 * Reacts to entity event packets that carry event 35 for a player. It counts each use per UUID and
 * sends a chat line, a HUD notice, or both. Both maps are access-ordered and trimmed to 128
 * entries, which evicts the players touched longest ago. Notices are rate-limited per player while
 * counts keep growing, and enabling, disabling or leaving the world clears both maps.
 */
package dev.zalvidor.client.modules.utility;

import dev.zalvidor.client.GoonChat;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.modules.hud.FeedbackHud;

import java.util.LinkedHashMap;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.world.entity.player.Player;

/**
 * Counts and reports totem use for the local player and loaded players.
 *
 * <p>Counts are only those observed by this client since the module was enabled
 * or the world was last left.</p>
 */
public final class TotemAlerts extends Module {

    private static TotemAlerts instance;
    private final BooleanSetting self = add(new BooleanSetting("self", "Your totem uses", true));
    private final BooleanSetting others = add(new BooleanSetting("others", "Other loaded players", true));
    private final BooleanSetting counts = add(new BooleanSetting("counts", "Show observed session count", true));
    private final BooleanSetting chat = add(new BooleanSetting("chat", "Local chat alerts", true));
    private final BooleanSetting notifications = add(new BooleanSetting("notifications", "Use existing Notifications HUD", false));

    /**
     * Access order: each get or put moves the UUID to the end, so pollFirstEntry in trim removes
     * the least recently touched player.
     */
    private final LinkedHashMap<UUID, Integer> uses = new LinkedHashMap<>(16, 0.75F, true);
    private final LinkedHashMap<UUID, Long> lastNotice = new LinkedHashMap<>(16, 0.75F, true);

    public TotemAlerts() {
        super("totem_alerts", "Totem Alerts",
                "Local notices when you or another loaded player uses death protection",
                Category.UTILITY, false);
        instance = this;
    }

    /** Event 35 is the totem-use animation event. */
    public static void onEvent(ClientboundEntityEventPacket packet) {
        TotemAlerts module = instance;
        Minecraft mc = Minecraft.getInstance();
        if (module == null || !module.isEnabled() || mc.level == null || mc.player == null
                || packet.getEventId() != 35) return;
        if (!(packet.getEntity(mc.level) instanceof Player player)) return;

        // Identity check against the local player decides whether the self or the others setting
        // applies.
        boolean own = player == mc.player;
        if (own ? !module.self.isOn() : !module.others.isOn()) return;

        UUID id = player.getUUID();
        // Capped at 9,999; later uses keep the value there.
        int count = Math.min(9_999, module.uses.getOrDefault(id, 0) + 1);
        module.uses.put(id, count);
        trim(module.uses);

        // Rate-limit notices per player; the count above still includes every event.
        long now = System.nanoTime();
        long previous = module.lastNotice.getOrDefault(id, 0L);
        // A use within 0.5 s of the last shown notice is counted but silent. lastNotice is not
        // updated for it, so the window runs from the last notice actually shown. For uses at 0,
        // 0.3 and 0.6 s, only the first and third notify, the third reading 3 observed.
        if (previous != 0L && now - previous < 500_000_000L) return;
        module.lastNotice.put(id, now);
        trim(module.lastNotice);

        String name = own ? "You" : player.getName().getString();
        String message = name + " used death protection"
                + (module.counts.isOn() ? " (" + count + " observed this session)" : "") + ".";
        if (module.chat.isOn()) GoonChat.info(message);
        // The post is keyed by player UUID, so each player has a separate notice key.
        if (module.notifications.isOn()) FeedbackHud.post("totem-" + id, "Totem Alerts", message, true);
    }

    private static void trim(LinkedHashMap<?, ?> map) {
        while (map.size() > 128) map.pollFirstEntry();
    }

    public static void reset() {
        if (instance != null) {
            instance.uses.clear();
            instance.lastNotice.clear();
        }
    }

    @Override protected void onEnable() { reset(); }
    @Override protected void onDisable() { reset(); }

    @Override public void onTick(Minecraft mc) {
        if (mc.level == null) reset(); // clear counts while no world is loaded
    }
}
