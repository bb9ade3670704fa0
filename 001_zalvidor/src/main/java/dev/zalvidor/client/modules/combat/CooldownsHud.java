/*
 * Lists every active item cooldown from CooldownTracker, each as an icon, name and time-left line
 * in the TextHudModule layout. isVisible hides the panel when the tracker has no entries, and
 * onTick empties the tracker once the player is gone. collect turns each entry into a Line, or
 * adds one sample line while editing.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.tracker.CooldownTracker;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Item cooldowns with time remaining: ender pearls, chorus fruit,
 * wind charges, anything else with a cooldown. Fed by {@link CooldownTracker},
 * only shown while something is actually on cooldown.
 */
public class CooldownsHud extends TextHudModule {

    public CooldownsHud() {
        super("cooldowns", "Cooldowns",
                "Item cooldowns like ender pearls, chorus fruit and wind charges, with the time left",
                Category.COMBAT, true, HudPosition.topRight(92, 119));
    }

    @Override
    protected Icons.Icon icon() {
        return Icons.Icon.COG;
    }

    @Override
    protected Variant variant() {
        return Variant.COOLDOWNS;
    }

    @Override
    protected String countLabel() {
        return "Active";
    }

    @Override
    public boolean isVisible(Minecraft mc) {
        return mc.player != null && !CooldownTracker.active().isEmpty();
    }

    @Override
    public void onTick(Minecraft mc) {
        // Clearing while there is no player means entries recorded before leaving a world do not
        // carry over.
        if (mc.player == null) CooldownTracker.clear();
    }

    @Override
    protected void collect(Minecraft mc, List<Line> out, boolean editing) {
        List<CooldownTracker.Entry> entries = CooldownTracker.active();
        if (entries.isEmpty()) {
            if (editing) {
                // A single pearl line gives the editor something to size and place.
                out.add(new Line("Ender Pearl", "0:01").withIcon(new ItemStack(Items.ENDER_PEARL)));
            }
            return;
        }
        // One timestamp is shared by every entry, so all rows are measured against the same
        // moment.
        long now = System.currentTimeMillis();
        for (CooldownTracker.Entry entry : entries) {
            ItemStack icon = new ItemStack(BuiltInRegistries.ITEM.getValue(entry.group()));
            // When the group id does not resolve to a real item, the stack is empty and the id's
            // path, with underscores turned to spaces, becomes the name.
            String name = icon.isEmpty() ? entry.group().getPath().replace('_', ' ') : icon.getHoverName().getString();
            // Ten seconds or more is shown as m:ss (75300 ms gives 1:15); anything less is shown
            // in tenths of a second (4230 ms gives 4.2s).
            long left = entry.remainingMs(now);
            // The value column carries the remaining time.
            String time = left >= 10000
                    ? String.format("%d:%02d", left / 60000, (left / 1000) % 60)
                    : String.format("%.1fs", left / 1000f);
            out.add(new Line(name, time).withIcon(icon));
        }
    }
}
