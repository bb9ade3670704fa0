/*
 * Shows worn armour durability in one of two layouts chosen by the style setting. measure sizes
 * the panel before render draws it, and both walk the same equipment slots. While the HUD is being
 * edited and nothing qualifies, both fall back to sample items so the placeholder matches the live
 * layout. The Hotbar path hands off to renderBar, which draws a fixed four-cell row. The List path
 * collects non-empty armour plus damageable held items and prints a durability label beside each
 * icon. When nothing remains to show, the panel shrinks to 1x1.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.HudRenderUtil;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ModeSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Live armour and held-item durability. Swaps between a compact hotbar-style row
 * of worn pieces with small durability bars or a left aligned list with labels.
 */
public class ArmorHud extends HudModule {

    /** Equipment slots in display order, helmet first. */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Selects the layout that measure and render branch on; only the List layout reads the
     * durability mode and hands settings below.
     */
    private final ModeSetting style = add(new ModeSetting("style", "Style",
            "Hotbar", "Hotbar", "List"));
    /**
     * Read by label to pick the text form, so it has no effect in the Hotbar layout, which draws
     * bars instead of text.
     */
    private final ModeSetting mode = add(new ModeSetting("mode", "Durability",
            "Percent", "Percent", "Remaining", "Both"));
    /**
     * Adds the main hand and then the off hand item to the List layout, each only when it can take
     * damage, so block or food stacks are never listed.
     */
    private final BooleanSetting hands = add(new BooleanSetting("hands",
            "Show held tools and weapons", true));
    private final BooleanSetting background = add(new BooleanSetting("background",
            "Background", true));

    public ArmorHud() {
        super("armor", "Armor Status", "Armour and held item durability", Category.COMBAT, true, HudPosition.rightOfHotbar(3, 4));
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        // The fixed 50x15 matches what renderBar computes for four 12px cells: 4*12+2 wide and
        // 14.5 tall rounded to 15. The two must change together.
        if (style.is("Hotbar")) {
            boolean any = mc.player != null && Arrays.stream(ARMOR).anyMatch(s -> !mc.player.getItemBySlot(s).isEmpty());
            setSize(any || editing ? 50 : 1, any || editing ? 15 : 1);
            return;
        }
        List<ItemStack> stacks = new ArrayList<>();
        if (mc.player != null) {
            for (EquipmentSlot slot : ARMOR) {
                ItemStack s = mc.player.getItemBySlot(slot);
                if (!s.isEmpty()) stacks.add(s);
            }
            if (hands.isOn()) {
                if (mc.player.getMainHandItem().isDamageableItem()) stacks.add(mc.player.getMainHandItem());
                if (mc.player.getOffhandItem().isDamageableItem()) stacks.add(mc.player.getOffhandItem());
            }
        }
        // While editing with nothing listed, the four sample pieces stand in so the panel can
        // still be placed; outside editing an empty list collapses the panel.
        if (stacks.isEmpty() && editing) stacks = samples();
        if (stacks.isEmpty()) { setSize(1, 1); return; }

        Font font = mc.font;
        int nameW = 0;
        for (ItemStack stack : stacks) nameW = Math.max(nameW, Ui.width(font, label(stack)));
        // The 20px covers the 16px item icon plus the gap before the text column, which render
        // starts at x=20; the extra 4px pads the right edge.
        int width = 20 + nameW + 4;
        // Each row is 17px, so four armour pieces and two held tools give 6*17+2 = 104.
        int height = stacks.size() * 17 + 2;
        setSize(width, height);
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        if (style.is("Hotbar")) {
            renderBar(g, mc, editing);
            return;
        }
        List<ItemStack> stacks = new ArrayList<>();
        if (mc.player != null) {
            for (EquipmentSlot slot : ARMOR) {
                ItemStack s = mc.player.getItemBySlot(slot);
                if (!s.isEmpty()) stacks.add(s);
            }
            if (hands.isOn()) {
                if (mc.player.getMainHandItem().isDamageableItem()) stacks.add(mc.player.getMainHandItem());
                if (mc.player.getOffhandItem().isDamageableItem()) stacks.add(mc.player.getOffhandItem());
            }
        }
        if (stacks.isEmpty() && editing) stacks = samples();
        if (stacks.isEmpty()) { setSize(1, 1); return; }

        Font font = mc.font;
        int nameW = 0;
        for (ItemStack stack : stacks) nameW = Math.max(nameW, Ui.width(font, label(stack)));
        int width = 20 + nameW + 4;
        int height = stacks.size() * 17 + 2;

        if (background.isOn()) Ui.roundRect(g, 0, 0, width, height, 4, 0xB4111214);
        int y = 1;
        for (ItemStack stack : stacks) {
            g.item(stack, 2, y);
            int color = 0xFFF4F5F7;
            if (stack.isDamageableItem()) {
                // left is the fraction of durability remaining: below 0.15 the label turns red,
                // below 0.4 amber. The half-damaged sample leggings (0.5) stay white, while the
                // 90% damaged sample boots (about 0.1) go red.
                float left = 1.0f - stack.getDamageValue() / (float) stack.getMaxDamage();
                color = left < 0.15f ? 0xFFF0616D : left < 0.4f ? 0xFFF5B83D : 0xFFF4F5F7;
            }
            Ui.text(g, font, label(stack), 20, y + 4, color, true);
            y += 17;
        }
        setSize(width, height);
    }

    /**
     * Draws the worn armour pieces as a row of small item icons, each with a bar
     * filled proportionally to remaining durability.
     */
    private void renderBar(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        // Hotbar mode shows the four worn pieces only.
        List<ItemStack> armor = new ArrayList<>();
        // Empty slots are still added so each piece keeps its own cell, with the helmet always at
        // index 0; any records whether at least one piece is worn.
        boolean any = false;
        for (EquipmentSlot slot : ARMOR) {
            ItemStack s = mc.player != null ? mc.player.getItemBySlot(slot) : ItemStack.EMPTY;
            armor.add(s);
            any |= !s.isEmpty();
        }
        if (!any) {
            if (!editing) { setSize(1, 1); return; }
            // samples holds exactly four pieces, so this gives one per cell.
            armor = samples().subList(0, 4);
        }

        float cell = 12f;
        float width = armor.size() * cell + 2;
        float height = 9 + 5.5f;

        HudRenderUtil.panel(g, 0, 0, width, height, 3, false, 1f);
        HudRenderUtil.rim(g, 0, 0, width, height, 3, 1f);

        for (int i = 0; i < armor.size(); i++) {
            float x = 1 + i * cell;
            ItemStack stack = armor.get(i);
            if (stack.isEmpty()) continue;

            // Small icon above the bar.
            g.pose().pushMatrix();
            // Scaling by 0.6 shrinks the 16px item icon to about 9.6px, so it fits inside the 12px
            // cell above the bar.
            g.pose().translate(x + 1.2f, 1.6f);
            g.pose().scale(0.6f, 0.6f);
            g.item(stack, 0, 0);
            g.pose().popMatrix();

            // Items without durability keep their icon but get no bar; the max-damage guard keeps
            // the division below from dividing by zero.
            if (!stack.isDamageableItem() || stack.getMaxDamage() <= 0) continue;
            float left = 1.0f - stack.getDamageValue() / (float) stack.getMaxDamage();
            float bx = x + 2, bw = cell - 4;
            Shapes.roundRect(g, bx, height - 2.4f, bx + bw, height - 1.6f, 0.4f, 0x30FFFFFF);
            // The grey track is drawn first and the fill on top of it. The 0.8px minimum keeps a
            // sliver visible on an almost broken piece, and Ui.healthColor picks the fill colour
            // from the same fraction.
            Shapes.roundRect(g, bx, height - 2.4f, bx + Math.max(0.8f, bw * left), height - 1.6f, 0.4f, Ui.healthColor(left));
        }

        // Rounds 50x14.5 up to 50x15, the size measure reports for this layout.
        setSize(Math.round(width), Math.round(height));
    }

    private String label(ItemStack stack) {
        // Stacks without durability show their count only when it is above one, and an empty label
        // otherwise.
        if (!stack.isDamageableItem()) return stack.getCount() > 1 ? "x" + stack.getCount() : "";
        int left = stack.getMaxDamage() - stack.getDamageValue();
        // Example: max 363 and damage 100 give left 263 and round(72.45) = 72, shown as 72%, 263
        // or 72% (263) depending on mode.
        int percent = Math.round(left * 100f / stack.getMaxDamage());
        return switch (mode.get()) {
            case "Remaining" -> Integer.toString(left);
            case "Both" -> percent + "% (" + left + ")";
            default -> percent + "%";
        };
    }

    /**
     * Built fresh on each call: a full diamond helmet and chestplate, iron leggings at half damage
     * and iron boots at 90% damage, so the editing preview shows both an intact and a nearly
     * broken colour.
     */
    private static List<ItemStack> samples() {
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(Items.DIAMOND_HELMET));
        out.add(new ItemStack(Items.DIAMOND_CHESTPLATE));
        ItemStack legs = new ItemStack(Items.IRON_LEGGINGS);
        legs.setDamageValue(legs.getMaxDamage() / 2);
        out.add(legs);
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.setDamageValue(boots.getMaxDamage() * 9 / 10);
        out.add(boots);
        return out;
    }
}
