/*
 * Receives item pickups by the local player and forwards them to the session, loot and adventure
 * trackers. While the module is enabled, it also shows them as toast rows that fade and expire. A
 * pickup of an item already listed merges into that row, adding to its count and restarting its
 * timer; a new item goes to the top. measure and render each remove expired rows, cap at max_rows
 * and compute the same width, so both set matching sizes. render also fades each row during the
 * last quarter of its lifetime.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.tracker.AdventureLog;
import dev.zalvidor.client.tracker.LootTracker;
import dev.zalvidor.client.tracker.SessionStats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Shows recent pickups as a stack of toasts that fade out. */
public class PickupNotifier extends HudModule {

    /**
     * Set by the constructor; onTakeItem adds toasts only through it.
     */
    private static PickupNotifier instance;

    private final NumberSetting duration = add(new NumberSetting(
            "duration", "Show for", 4.0, 1.0, 10.0, 0.5, "s"));
    private final NumberSetting maxRows = add(new NumberSetting(
            "max_rows", "Max rows", 6, 1, 12, 1));

    /**
     * Newest distinct item first; entries leave only when found expired by measure or render.
     */
    private final List<Pickup> pickups = new ArrayList<>();

    public PickupNotifier() {
        super("pickup_notifier", "Pickup Notifier",
                "Shows what you just picked up", Category.INVENTORY, true,
                HudPosition.rightMiddle(2, 5));
        instance = this;
    }

    /** Records an item entity picked up by the local player. */
    public static void onTakeItem(int itemEntityId, int playerId, int amount) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // Pickups by other players are ignored, and the picked-up entity must still be an item
        // entity in the client world.
        if (playerId != mc.player.getId()) return;
        Entity entity = mc.level.getEntity(itemEntityId);
        if (!(entity instanceof ItemEntity item)) return;
        // The trackers are fed even while this HUD module is disabled.
        SessionStats.onPickup(amount);
        LootTracker.onPickup(item.getItem(), amount);
        AdventureLog.onPickup(item.getItem(), amount);
        if (instance != null && instance.isEnabled()) {
            instance.add(item.getItem(), amount);
        }
    }

    private void add(ItemStack stack, int amount) {
        long now = System.currentTimeMillis();
        for (Pickup pickup : pickups) {
            // Merge into an existing row for the same item.
            if (pickup.item == stack.getItem()) {
                // The merged row keeps its list position, but its timer restarts so it stays for
                // another full duration.
                pickup.count += amount;
                pickup.time = now;
                return;
            }
        }
        // The icon is a single-item copy kept separately from the entity's stack; index 0 puts the
        // newest item on top.
        pickups.add(0, new Pickup(stack.getItem(), stack.copyWithCount(1), amount, now));
    }

    @Override
    public boolean isVisible(Minecraft mc) {
        // Hidden whenever the pickup list is empty.
        return !pickups.isEmpty();
    }

    @Override
    protected boolean isTransient() {
        return true;
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        long now = System.currentTimeMillis();
        // Converts the duration from seconds to milliseconds, e.g. 4.0 gives 4000; rows older than
        // that are dropped.
        long showMs = Math.round(duration.get().doubleValue() * 1000.0);
        pickups.removeIf(p -> now - p.time > showMs);
        List<Pickup> rows = new ArrayList<>(pickups);
        // In edit mode two sample rows stand in so the toast area can be positioned.
        if (rows.isEmpty() && editing) {
            rows.add(new Pickup(Items.COBBLESTONE, new ItemStack(Items.COBBLESTONE), 37, now));
            rows.add(new Pickup(Items.DIAMOND, new ItemStack(Items.DIAMOND), 3, now));
        }
        if (rows.isEmpty()) {
            // Keeps a 1x1 size while nothing is shown.
            setSize(1, 1);
            return;
        }
        Font font = mc.font;
        int width = 0;
        int count = 0;
        for (Iterator<Pickup> it = rows.iterator(); it.hasNext(); ) {
            Pickup pickup = it.next();
            // Rows past max_rows are dropped from this copy only; they remain in pickups and can
            // appear once newer rows expire.
            if (count++ >= maxRows.intValue()) {
                it.remove();
                continue;
            }
            // Width is a 20 px icon column, the bold "+count " text, the item name and a 5 px
            // margin.
            width = Math.max(width, 20
                    + Ui.boldWidth(font, "+" + pickup.count + " ")
                    + Ui.width(font, pickup.name()) + 5);
        }
        // Rows are 18 px tall with 2 px gaps, so n rows take 20n - 2.
        setSize(width, rows.size() * 20 - 2);
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc,
                          boolean editing) {
        long now = System.currentTimeMillis();
        long showMs = Math.round(duration.get().doubleValue() * 1000.0);
        pickups.removeIf(p -> now - p.time > showMs);
        List<Pickup> rows = new ArrayList<>(pickups);
        if (rows.isEmpty() && editing) {
            rows.add(new Pickup(Items.COBBLESTONE, new ItemStack(Items.COBBLESTONE), 37, now));
            rows.add(new Pickup(Items.DIAMOND, new ItemStack(Items.DIAMOND), 3, now));
        }
        if (rows.isEmpty()) {
            setSize(1, 1);
            return;
        }
        Font font = mc.font;
        int width = 0;
        int count = 0;
        for (Iterator<Pickup> it = rows.iterator(); it.hasNext(); ) {
            Pickup pickup = it.next();
            if (count++ >= maxRows.intValue()) {
                it.remove();
                continue;
            }
            width = Math.max(width, 20
                    + Ui.boldWidth(font, "+" + pickup.count + " ")
                    + Ui.width(font, pickup.name()) + 5);
        }
        int y = 0;
        for (Pickup pickup : rows) {
            // age is the fraction of the lifetime used; past 0.75, alpha falls linearly to 0 at
            // 1.0, e.g. age 0.875 gives 0.5.
            float age = (now - pickup.time) / (float) showMs;
            float alpha = age > 0.75f ? 1f - (age - 0.75f) / 0.25f : 1f;
            Ui.roundRect(g, 0, y, width, y + 18, 4, Ui.withAlpha(0xB4111214, alpha));
            // The item icon is drawn only while alpha is above 0.3, while background and text keep
            // fading.
            if (alpha > 0.3f) g.item(pickup.icon, 2, y + 1);
            String amount = "+" + pickup.count + " ";
            Ui.bold(g, font, amount, 20, y + 5,
                    Ui.withAlpha(Ui.accent(), alpha), true);
            Ui.text(g, font, pickup.name(), 20 + Ui.boldWidth(font, amount), y + 5,
                    Ui.withAlpha(0xFFF4F5F7, alpha), true);
            y += 20;
        }
        // y is 20 per row here, so y - 2 matches the 20n - 2 height from measure.
        setSize(width, y - 2);
    }

    /**
     * Mutable toast row: item is the merge key, icon supplies the drawn stack and name, and count
     * and time change on each merge.
     */
    private static final class Pickup {
        private final Item item;
        private final ItemStack icon;
        private int count;
        private long time;

        private Pickup(Item item, ItemStack icon, int count, long time) {
            this.item = item;
            this.icon = icon;
            this.count = count;
            this.time = time;
        }

        private String name() {
            return icon.getHoverName().getString();
        }
    }
}
