/*
 * Builds a pre-fight checklist from the local player's equipment and inventory and draws it as a
 * panel with one coloured row per check. checks makes a single pass over the inventory and turns
 * the totals into Check records with a READY, LOW or MISSING status. measure and render each
 * rebuild that list and repeat the same width and height maths, so any layout change must be made
 * in both. Without a player, the fixed sample list is shown instead. The header counts ready
 * checks over every check, even when missingOnly hides the ready rows.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The kit check to run before a fight: armour, weapon, food, healing, totems,
 * arrows, blocks, and whether you can actually fit loot in. Anything missing
 * shows in red, anything short in amber.
 */
public class BossPrep extends HudModule {

    // 5px edges, 11px rows.
    private static final int PAD = 5;
    /**
     * Row pitch: text is about 7px tall, and the status dot is centred 3.5px below the row top.
     */
    private static final int ROW = 11;

    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Hides READY rows; if none remain, a single Everything's packed line fills the space.
     */
    private final BooleanSetting missingOnly = add(new BooleanSetting("missing_only", "Only list what isn't ready", false));
    /**
     * Food is READY at or above this count, and LOW when short of it but not zero.
     */
    private final NumberSetting foodTarget = add(new NumberSetting("food_target", "Food to bring", 16, 4, 64, 4));
    /**
     * Setting this to zero removes the Blocks row entirely.
     */
    private final NumberSetting blockTarget = add(new NumberSetting("block_target", "Blocks to bring", 32, 0, 256, 16));
    /**
     * Only checked when the inventory holds a bow or crossbow.
     */
    private final NumberSetting arrowTarget = add(new NumberSetting("arrow_target", "Arrows to bring", 64, 16, 256, 16));

    public BossPrep() {
        super("boss_prep", "Boss Prep", "Checklist before a fight: armour, weapon, food, healing, totems, arrows, blocks and space", Category.COMBAT, false, HudPosition.rightMiddle(2, -20));
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        List<Check> checks = mc.player != null ? checks(mc.player) : sample();
        int ready = 0;
        for (Check c : checks) if (c.status == Status.READY) ready++;
        List<Check> rows = new ArrayList<>();
        for (Check c : checks) if (!missingOnly.isOn() || c.status != Status.READY) rows.add(c);

        Font font = mc.font;
        boolean allReady = ready == checks.size();
        String summary = allReady ? "Ready" : ready + "/" + checks.size();
        int labelW = 0, valueW = 0;
        for (Check c : rows) {
            labelW = Math.max(labelW, Ui.width(font, c.label));
            valueW = Math.max(valueW, Ui.width(font, c.value));
        }
        // Width is the larger of two layouts: the row layout (8px dot column and a 10px gap
        // between label and value) and the header (title, 12px gap, summary). A floor of 104
        // applies after that.
        int width = Math.max(PAD * 2 + 8 + labelW + 10 + valueW,
                PAD * 2 + Ui.boldWidth(font, "Boss Prep") + 12 + Ui.width(font, summary));
        width = Math.max(width, 104);
        // The header takes PAD*2+7, so eight rows give 10+7+88+3 = 108. An empty list still
        // reserves one row for the packed message.
        int height = PAD * 2 + 7 + (rows.isEmpty() ? 1 : rows.size()) * ROW + PAD - 2;
        setSize(width, height);
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        List<Check> checks = mc.player != null ? checks(mc.player) : sample();
        int ready = 0;
        for (Check c : checks) if (c.status == Status.READY) ready++;
        List<Check> rows = new ArrayList<>();
        for (Check c : checks) if (!missingOnly.isOn() || c.status != Status.READY) rows.add(c);

        Font font = mc.font;
        boolean allReady = ready == checks.size();
        String summary = allReady ? "Ready" : ready + "/" + checks.size();
        int labelW = 0, valueW = 0;
        for (Check c : rows) {
            labelW = Math.max(labelW, Ui.width(font, c.label));
            valueW = Math.max(valueW, Ui.width(font, c.value));
        }
        int width = Math.max(PAD * 2 + 8 + labelW + 10 + valueW,
                PAD * 2 + Ui.boldWidth(font, "Boss Prep") + 12 + Ui.width(font, summary));
        width = Math.max(width, 104);
        int height = PAD * 2 + 7 + (rows.isEmpty() ? 1 : rows.size()) * ROW + PAD - 2;

        Ui.roundRect(g, 0, 0, width, height, 4, 0xB4111214);
        Ui.bold(g, font, "Boss Prep", PAD, PAD, 0xFFF4F5F7, true);
        // The summary is right-aligned, green when every check is READY and amber otherwise.
        Ui.text(g, font, summary, width - PAD - Ui.width(font, summary), PAD,
                allReady ? 0xFF4ADE80 : 0xFFF5B83D, true);

        int y = PAD * 2 + 7;
        if (rows.isEmpty()) Ui.text(g, font, "Everything's packed", PAD, y, 0xFF8B9099, true);
        for (Check c : rows) {
            Shapes.circle(g, PAD + 2.5f, y + 3.5f, 2.5f, c.status.color);
            Ui.text(g, font, c.label, PAD + 8, y, 0xFF8B9099, true);
            // READY values print in white; other values take their status colour, matching the
            // dot.
            int color = c.status == Status.READY ? 0xFFF4F5F7 : c.status.color;
            Ui.text(g, font, c.value, width - PAD - Ui.width(font, c.value), y, color, true);
            y += ROW;
        }
        setSize(width, height);
    }

    private List<Check> checks(Player player) {
        Inventory inv = player.getInventory();
        List<Check> out = new ArrayList<>();

        // Armour.
        int worn = 0, lowest = 100;
        for (EquipmentSlot slot : ARMOR) {
            ItemStack s = player.getItemBySlot(slot);
            if (!s.isEmpty()) {
                worn++;
                if (s.isDamageableItem()) lowest = Math.min(lowest, durability(s));
            }
        }
        // lowest starts at 100, so pieces without durability never lower it. Nothing worn or any
        // piece under 10% is MISSING; fewer than four pieces or any piece under 30% is LOW.
        // Example: three pieces at 45% give LOW, shown as 3/4  45%.
        Status armorStatus = worn == 0 || lowest < 10 ? Status.MISSING : worn < 4 || lowest < 30 ? Status.LOW : Status.READY;
        out.add(new Check("Armour", worn == 0 ? "None" : worn + "/4  " + lowest + "%", armorStatus));

        // Weapons and supplies, one pass over the inventory.
        ItemStack bestWeapon = ItemStack.EMPTY;
        boolean hasRanged = false;
        int food = 0, healing = 0, totems = 0, arrows = 0, blocks = 0, freeSlots = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;

            // Keeps the melee weapon with the most uses left. A weapon with no durability scores
            // Integer.MAX_VALUE, so it wins over any damageable one.
            if (isMeleeWeapon(s) && (bestWeapon.isEmpty() || usesLeft(s) > usesLeft(bestWeapon))) {
                bestWeapon = s;
            }
            if (s.is(Items.BOW) || s.is(Items.CROSSBOW)) hasRanged = true;

            // Golden apples also carry a food component, so the else-if counts them and potions
            // under healing only and never adds them to food as well.
            if (s.is(Items.GOLDEN_APPLE) || s.is(Items.ENCHANTED_GOLDEN_APPLE)
                    || s.is(Items.POTION) || s.is(Items.SPLASH_POTION) || s.is(Items.LINGERING_POTION)) {
                healing += s.getCount();
            } else if (s.has(DataComponents.FOOD) && !isBadFood(s)) {
                food += s.getCount();
            }
            if (s.is(Items.TOTEM_OF_UNDYING)) totems += s.getCount();
            if (s.is(Items.ARROW) || s.is(Items.SPECTRAL_ARROW) || s.is(Items.TIPPED_ARROW)) arrows += s.getCount();
            if (s.getItem() instanceof BlockItem) blocks += s.getCount();
        }
        // Free space is counted over getNonEquipmentItems only, so equipment slots never add to
        // it.
        for (ItemStack s : inv.getNonEquipmentItems()) if (s.isEmpty()) freeSlots++;

        if (bestWeapon.isEmpty()) {
            out.add(new Check("Weapon", "None", Status.MISSING));
        } else {
            // A weapon without durability reports 100%; under 25% it is LOW, and an existing
            // weapon is never MISSING.
            int durability = bestWeapon.isDamageableItem() ? durability(bestWeapon) : 100;
            out.add(new Check("Weapon", durability + "%", durability < 25 ? Status.LOW : Status.READY));
        }

        out.add(new Check("Food", Integer.toString(food),
                food >= foodTarget.intValue() ? Status.READY : food > 0 ? Status.LOW : Status.MISSING));
        out.add(new Check("Healing", Integer.toString(healing),
                healing >= 4 ? Status.READY : healing > 0 ? Status.LOW : Status.MISSING));
        // Having no totems is only LOW, so this row never turns red.
        out.add(new Check("Totems", Integer.toString(totems), totems > 0 ? Status.READY : Status.LOW));
        if (hasRanged) {
            out.add(new Check("Arrows", Integer.toString(arrows),
                    arrows >= arrowTarget.intValue() ? Status.READY : arrows > 0 ? Status.LOW : Status.MISSING));
        }
        if (blockTarget.intValue() > 0) {
            out.add(new Check("Blocks", Integer.toString(blocks),
                    blocks >= blockTarget.intValue() ? Status.READY : Status.LOW));
        }
        // Four or more empty slots is READY, one to three is LOW and none is MISSING.
        out.add(new Check("Free slots", Integer.toString(freeSlots),
                freeSlots >= 4 ? Status.READY : freeSlots > 0 ? Status.LOW : Status.MISSING));
        return out;
    }

    /**
     * Fixed preview used when there is no player; the values are display text and do not follow
     * the target settings.
     */
    private static List<Check> sample() {
        return List.of(
                new Check("Armour", "4/4  62%", Status.READY),
                new Check("Weapon", "84%", Status.READY),
                new Check("Food", "9", Status.LOW),
                new Check("Healing", "12", Status.READY),
                new Check("Totems", "0", Status.LOW),
                new Check("Arrows", "64", Status.READY),
                new Check("Blocks", "0", Status.LOW),
                new Check("Free slots", "11", Status.READY)
        );
    }

    /** Any tag-based melee weapon, plus the odd exception vanilla models as its own item. */
    private static boolean isMeleeWeapon(ItemStack s) {
        return s.is(ItemTags.SWORDS) || s.is(ItemTags.AXES) || s.is(ItemTags.SPEARS)
                || s.is(Items.MACE) || s.is(Items.TRIDENT);
    }

    private static boolean isBadFood(ItemStack s) {
        return s.is(Items.ROTTEN_FLESH) || s.is(Items.SPIDER_EYE) || s.is(Items.POISONOUS_POTATO) || s.is(Items.PUFFERFISH);
    }

    private static int usesLeft(ItemStack s) {
        // Non-damageable items count as unlimited uses, so they rank highest in the best-weapon
        // search.
        return s.isDamageableItem() ? s.getMaxDamage() - s.getDamageValue() : Integer.MAX_VALUE;
    }

    private static int durability(ItemStack s) {
        // Remaining durability as a rounded percentage: max 250 and damage 100 give round(60.0) =
        // 60. Each caller here checks isDamageableItem before calling.
        return Math.round((s.getMaxDamage() - s.getDamageValue()) * 100f / s.getMaxDamage());
    }

    private enum Status {
        /**
         * Each status carries the ARGB colour used for its dot and, for every status but READY,
         * its value text.
         */
        READY(0xFF4ADE80), LOW(0xFFF5B83D), MISSING(0xFFF0616D);
        final int color;
        Status(int color) { this.color = color; }
    }

    /**
     * One row: the label on the left, the value right-aligned, and a status that picks the colours
     * and feeds the ready count.
     */
    private record Check(String label, String value, Status status) {}
}
