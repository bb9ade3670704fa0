/*
 * Builds HUD lines for the main-hand item: its name, then remaining durability for damageable
 * items or the stack count for stackable ones, then enchantment names in alphabetical order up to
 * a set limit. isVisible hides the HUD when the hand is empty, and in that case collect adds fixed
 * sample lines only while the layout is being edited.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ToolInfoHud extends TextHudModule {
    private final BooleanSetting enchantments = add(new BooleanSetting("enchantments", "Show enchantments", true));
    private final NumberSetting maximum = add(new NumberSetting("maximum", "Maximum enchantments", 4, 1, 8, 1));

    public ToolInfoHud() {
        super("tool_info", "Tool Info", "Held-item name, remaining durability and readable enchantment levels", Category.INVENTORY, false, HudPosition.bottomRight(2, 90));
    }

    @Override
    protected Icons.Icon icon() {
        return Icons.Icon.COG;
    }

    @Override
    public boolean isVisible(Minecraft mc) {
        return mc.player != null && !mc.player.getMainHandItem().isEmpty();
    }

    @Override
    protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
        // The sample lines give the editor something to place when no item is held.
        if (mc.player == null || mc.player.getMainHandItem().isEmpty()) {
            if (editing) {
                lines.add(new Line("", "Diamond Pickaxe", 0xFFF4F5F7));
                lines.add(new Line("Durability", "1234 / 1561"));
                lines.add(new Line("", "Efficiency V", 0xFF8B9099));
            }
            return;
        }
        ItemStack stack = mc.player.getMainHandItem();
        lines.add(new Line("", Ui.ellipsize(mc.font, stack.getHoverName().getString(), 190, true), 0xFFF4F5F7));
        if (stack.isDamageableItem()) {
            // Clamps the remaining durability to between 0 and the maximum, so unusual damage
            // values never show as negative or above the maximum.
            int left = Math.max(0, Math.min(stack.getMaxDamage(), stack.getMaxDamage() - stack.getDamageValue()));
            // Turns amber at 10% or less; with 1561 maximum the threshold is 156.1, so 156 is
            // amber.
            lines.add(new Line("Durability", left + " / " + stack.getMaxDamage(), left <= stack.getMaxDamage() * 0.1 ? 0xFFF5B83D : 0xFFF4F5F7));
        } else if (stack.getMaxStackSize() > 1) lines.add(new Line("Stack", stack.getCount() + " / " + stack.getMaxStackSize()));
        // Enchanted books keep their enchantments in a separate component.
        ItemEnchantments stored = stack.get(DataComponents.ENCHANTMENTS);
        // An empty regular enchantment component also falls through to the stored one.
        if (stored == null || stored.isEmpty()) stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        if (enchantments.isOn() && stored != null) {
            ArrayList<String> names = new ArrayList<>();
            for (var entry : stored.entrySet()) names.add(Enchantment.getFullname(entry.getKey(), entry.getIntValue()).getString());
            // The limit applies after sorting, so six enchantments with a maximum of 4 show the
            // first four alphabetically and then "+2 enchantments".
            names.sort(Comparator.naturalOrder());
            for (int i = 0; i < Math.min(names.size(), maximum.intValue()); i++) lines.add(new Line("", Ui.ellipsize(mc.font, names.get(i), 190, false), 0xFF8B9099));
            if (names.size() > maximum.intValue()) lines.add(new Line("", "+" + (names.size() - maximum.intValue()) + " enchantments", 0xFF8B9099));
        }
    }
}
