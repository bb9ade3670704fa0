/*
 * Finds a shield in the offhand, or failing that the main hand, and draws a 92 by 22 panel. The
 * panel holds the shield's icon, a state word, a durability percentage and a bar that shrinks
 * while the shield's cooldown runs. Both measure and render shrink the panel to 1 by 1 when no
 * shield is held outside editing. In editing mode a plain shield is drawn as a preview.
 */
package dev.zalvidor.client.modules.combat;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Category;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Shield state readout: ready / blocking / disabled-by-axe, with a
 * durability percentage and a cooldown bar. Cooldown (axe hit) is read from
 * {@code player.getCooldowns()} for the actual held shield so it works across
 * the two hands.
 */
public class ShieldStatus extends HudModule {

    private static final int WIDTH = 92;

    public ShieldStatus() {
        super("shield_status", "Shield Status", "Ready, blocking or disabled by an axe, plus durability",
                Category.COMBAT, true, HudPosition.leftOfHotbar(6, 2));
    }

    /**
     * The offhand wins when both hands hold a shield; EMPTY means neither does.
     */
    private static ItemStack shield(LocalPlayer player) {
        if (player.getOffhandItem().is(Items.SHIELD)) return player.getOffhandItem();
        if (player.getMainHandItem().is(Items.SHIELD)) return player.getMainHandItem();
        return ItemStack.EMPTY;
    }

    @Override
    public boolean isVisible(Minecraft mc) {
        return mc.player != null && !shield(mc.player).isEmpty();
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        setSize(!editing && (mc.player == null || shield(mc.player).isEmpty()) ? 1 : WIDTH,
                !editing && (mc.player == null || shield(mc.player).isEmpty()) ? 1 : 22);
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        ItemStack stack = mc.player != null ? shield(mc.player) : ItemStack.EMPTY;
        if (stack.isEmpty()) {
            if (editing) stack = new ItemStack(Items.SHIELD);
            else {
                setSize(1, 1);
                return;
            }
        }

        boolean disabled = false;
        float cooldown = 0f;
        // The cooldown check comes first, and blocking is only consulted when the shield is not on
        // cooldown, so the two states never show together.
        if (mc.player != null && mc.player.getCooldowns().isOnCooldown(stack)) {
            disabled = true;
            cooldown = mc.player.getCooldowns().getCooldownPercent(stack, 0f);
        }
        boolean blocking = !disabled && mc.player != null && mc.player.isBlocking();

        String state;
        int stateColor;
        if (disabled) {
            state = "Disabled";
            stateColor = 0xFFF0616D;
        } else if (blocking) {
            state = "Blocking";
            stateColor = Ui.accent();
        } else {
            state = "Ready";
            stateColor = 0xFFF4F5F7;
        }

        // Remaining durability as a rounded percentage: max 200 with 50 damage gives 75. Items
        // that cannot be damaged show 100.
        int durability = stack.isDamageableItem()
                ? Math.round((stack.getMaxDamage() - stack.getDamageValue()) * 100f / stack.getMaxDamage())
                : 100;

        Font font = mc.font;
        int height = 22;
        Ui.roundRect(g, 0, 0, WIDTH, height, 4, 0xB4111214);
        g.item(stack, 3, 3);

        Ui.bold(g, font, state, 22, 4, stateColor, true);
        String pct = durability + "%";
        Ui.text(g, font, pct, WIDTH - 5 - Ui.width(font, pct), 4,
                durability < 15 ? 0xFFF0616D : durability < 40 ? 0xFFF5B83D : 0xFF8B9099, true);

        int barLeft = 22;
        int barRight = WIDTH - 5;
        Ui.roundRect(g, barLeft, 15, barRight, 17, 1, 0xFF2C2E33);
        // The bar spans 65 pixels, from x 22 to 87. With cooldown 0.4 the fill ends at 22 +
        // round(65 * 0.6) = 61. With no cooldown the bar is full in a faded colour.
        int fill = barLeft + Math.round((barRight - barLeft) * (cooldown > 0f ? 1f - cooldown : 1f));
        // The max keeps at least a 2 pixel stub visible when the cooldown has barely started.
        Ui.roundRect(g, barLeft, 15, Math.max(barLeft + 2, fill), 17, 1,
                cooldown > 0f ? 0xFFF0616D : Ui.withAlpha(0xFFF4F5F7, 0.35f));

        setSize(WIDTH, height);
    }
}
