/*
 * Shows a horizontal strip of item icons with counts for each enabled category: arrows, totems,
 * ender pearls, golden apples and free inventory slots. measure and render build the same entry
 * list independently, the first to size the panel and the second to draw it, with identical
 * spacing of a 17-pixel icon area, the count text and a 6-pixel gap. Item categories with a zero
 * count are dropped outside the editor, while the free-slot entry appears whenever it is enabled.
 * Count colours mark zero in red, one to three free slots in amber and everything else in
 * near-white.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * HUD readout for useful combat inventory counts.
 */
public class ItemCounter extends HudModule {
    private final BooleanSetting arrows = add(new BooleanSetting("arrows", "Arrows", true));
    private final BooleanSetting totems = add(new BooleanSetting("totems", "Totems", true));
    private final BooleanSetting pearls = add(new BooleanSetting("pearls", "Ender pearls", true));
    private final BooleanSetting gapples = add(new BooleanSetting("gapples", "Golden apples", true));
    private final BooleanSetting freeSlots = add(new BooleanSetting("free_slots", "Free slots", true));

    public ItemCounter() {
        super("item_counter", "Item Counter", "Arrows, totems, pearls, golden apples and free slots",
                Category.COMBAT, false, HudPosition.rightOfHotbar(6, 3));
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        List<Entry> entries = new ArrayList<>();
        if (mc.player != null) {
            Inventory inv = mc.player.getInventory();
            // Spectral and tipped arrows are summed into the single arrow count.
            if (arrows.isOn()) addIfAny(entries, Items.ARROW, count(inv, Items.ARROW, Items.SPECTRAL_ARROW, Items.TIPPED_ARROW), editing);
            if (totems.isOn()) addIfAny(entries, Items.TOTEM_OF_UNDYING, count(inv, Items.TOTEM_OF_UNDYING), editing);
            if (pearls.isOn()) addIfAny(entries, Items.ENDER_PEARL, count(inv, Items.ENDER_PEARL), editing);
            if (gapples.isOn()) addIfAny(entries, Items.GOLDEN_APPLE, count(inv, Items.GOLDEN_APPLE, Items.ENCHANTED_GOLDEN_APPLE), editing);
            if (freeSlots.isOn()) {
                int free = 0;
                for (ItemStack stack : inv.getNonEquipmentItems()) if (stack.isEmpty()) free++;
                // Free-slot colour: 0 is red, 1 to 3 amber, 4 or more near-white; the entry is
                // added even when no slot is free.
                entries.add(new Entry(new ItemStack(Items.CHEST), free, free == 0 ? 0xFFF0616D : free <= 3 ? 0xFFF5B83D : 0xFFF4F5F7));
            }
        }
        if (entries.isEmpty()) {
            setSize(1, 1);
            return;
        }
        Font font = mc.font;
        int width = 0;
        // Each entry takes 17 + text width + 6; with text widths 12 and 6 the sum is 35 + 29 = 64,
        // and dropping the trailing gap gives 58.
        for (Entry entry : entries) width += 17 + Ui.width(font, Integer.toString(entry.count())) + 6;
        setSize(width - 6, 16);
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        List<Entry> entries = new ArrayList<>();
        if (mc.player != null) {
            Inventory inv = mc.player.getInventory();
            if (arrows.isOn()) addIfAny(entries, Items.ARROW, count(inv, Items.ARROW, Items.SPECTRAL_ARROW, Items.TIPPED_ARROW), editing);
            if (totems.isOn()) addIfAny(entries, Items.TOTEM_OF_UNDYING, count(inv, Items.TOTEM_OF_UNDYING), editing);
            if (pearls.isOn()) addIfAny(entries, Items.ENDER_PEARL, count(inv, Items.ENDER_PEARL), editing);
            if (gapples.isOn()) addIfAny(entries, Items.GOLDEN_APPLE, count(inv, Items.GOLDEN_APPLE, Items.ENCHANTED_GOLDEN_APPLE), editing);
            if (freeSlots.isOn()) {
                int free = 0;
                for (ItemStack stack : inv.getNonEquipmentItems()) if (stack.isEmpty()) free++;
                entries.add(new Entry(new ItemStack(Items.CHEST), free, free == 0 ? 0xFFF0616D : free <= 3 ? 0xFFF5B83D : 0xFFF4F5F7));
            }
        }
        if (entries.isEmpty()) {
            setSize(1, 1);
            return;
        }
        Font font = mc.font;
        int x = 0;
        for (Entry entry : entries) {
            g.item(entry.icon(), x, 0);
            String text = Integer.toString(entry.count());
            // Count text sits 17 pixels right of the icon start and 5 pixels down.
            Ui.text(g, font, text, x + 17, 5, entry.color(), true);
            x += 17 + Ui.width(font, text) + 6;
        }
        // Same trailing-gap removal as in measure, so the drawn width matches the measured one.
        setSize(x - 6, 16);
    }

    private static void addIfAny(List<Entry> entries, Item item, int count, boolean editing) {
        // In the editor zero counts still appear, in red, so the panel has content to position.
        if (count > 0 || editing) entries.add(new Entry(new ItemStack(item), count, count == 0 ? 0xFFF0616D : 0xFFF4F5F7));
    }

    private static int count(Inventory inventory, Item... items) {
        int total = 0;
        // Scans every index up to getContainerSize, not only the list the free-slot count walks.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // Each call passes distinct items, so a stack matches at most one of them and is
            // counted once.
            for (Item item : items) if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    /**
     * Icon stack, displayed count and ARGB colour of the count text.
     */
    private record Entry(ItemStack icon, int count, int color) {}
}
