/*
 * Decides, for each mining or melee action passed to blockAction, whether to refuse it because the
 * main-hand item is at or below the reserve durability. Players with instabuild, spectators, any
 * player other than the local one, empty, non-damageable or unbreakable items, and a disabled
 * action type are let through. A chat explanation is posted at most once every two seconds.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.GoonChat;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.NumberSetting;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Cancels careless use of a nearly broken durable item while leaving creative and unbreakable tools untouched. */
public final class ToolSaver extends Module {
    private static ToolSaver instance;
    private final NumberSetting reserve = add(new NumberSetting("reserve", "Stop at remaining durability", 10, 1, 100, 1));
    private final BooleanSetting mining = add(new BooleanSetting("mining", "Protect while mining", true));
    private final BooleanSetting melee = add(new BooleanSetting("melee", "Protect melee attacks", true));
    private final BooleanSetting notify = add(new BooleanSetting("notify", "Explain stopped actions in chat", true));
    private long lastNotice;

    public ToolSaver() {
        super("tool_saver", "Tool Saver", "Stops mining and melee attacks with a nearly broken held item", Category.INVENTORY, false);
        instance = this;
    }

    /**
     * Returns true when the action must be stopped; miningAction chooses whether the mining or
     * melee setting applies.
     */
    public static boolean blockAction(Player player, boolean miningAction) {
        ToolSaver self = instance; Minecraft mc = Minecraft.getInstance();
        if (self == null || !self.isEnabled() || mc.level == null || player == null || player != mc.player || player.getAbilities().instabuild || player.isSpectator()
                || (miningAction ? !self.mining.isOn() : !self.melee.isOn())) return false;
        ItemStack stack = player.getMainHandItem();
        // Unbreakable items never lose durability, so they are never blocked.
        if (stack.isEmpty() || !stack.isDamageableItem() || stack.has(DataComponents.UNBREAKABLE)) return false;
        // For example, maximum 1561 with 1555 damage leaves 6, which is blocked with the default
        // reserve of 10.
        int left = Math.max(0, stack.getMaxDamage() - stack.getDamageValue());
        if (left > self.reserve.intValue()) return false;
        long now = System.nanoTime();
        // A lastNotice of 0 means no notice yet, so the first blocked action always explains
        // itself.
        if (self.notify.isOn() && (self.lastNotice == 0L || now - self.lastNotice >= 2_000_000_000L)) {
            self.lastNotice = now;
            GoonChat.info("Tool Saver stopped " + (miningAction ? "mining" : "an attack") + " (" + left + " durability left). Repair or switch the held item, or disable Tool Saver.");
        }
        return true;
    }

    /**
     * Clearing lastNotice lets the first block after re-enabling post its notice at once.
     */
    @Override protected void onDisable() { lastNotice = 0L; }
}
