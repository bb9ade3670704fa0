/*
 * Decides whether a drop by the local player should be stopped, based on which protection settings
 * match the stack. blockDrop is the decision point and returns true to block. blockContainerDrop
 * works out which stack a container click would drop and passes it to blockDrop. Both rely on the
 * static instance set by the constructor. A block can post a chat explanation, at most once every
 * two seconds.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.GoonChat;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Stops high-confidence item drops from common outside-inventory inputs. */
public final class ItemGuard extends Module {

    /**
     * Set by the constructor; while it is null, blockDrop lets every drop through.
     */
    private static ItemGuard instance;
    private final BooleanSetting enchanted = add(new BooleanSetting("enchanted", "Protect enchanted items and books", true));
    private final BooleanSetting named = add(new BooleanSetting("named", "Protect custom-named items", true));
    private final BooleanSetting containers = add(new BooleanSetting("containers", "Protect containers with known contents", true));
    private final BooleanSetting allItems = add(new BooleanSetting("all_items", "Protect every item", false));
    private final BooleanSetting notify = add(new BooleanSetting("notify", "Explain blocked drops in chat", true));

    /**
     * System.nanoTime of the last chat notice, with 0 meaning none sent yet; onDisable restores 0
     * so the first block after re-enabling always notifies.
     */
    private long lastNotice;

    public ItemGuard() {
        super("item_guard", "Item Guard",
                "Stops accidental Q, Ctrl+Q and outside-inventory drops of protected items",
                Category.INVENTORY, false);
        instance = this;
    }

    public static boolean blockDrop(Player player, ItemStack stack) {
        ItemGuard self = instance;
        Minecraft mc = Minecraft.getInstance();
        // Never blocks with no world loaded, for players other than the local one, in creative
        // (instabuild) or in spectator mode.
        if (self == null || !self.isEnabled() || mc.level == null
                || player == null || player != mc.player
                || player.getAbilities().instabuild || player.isSpectator()
                || !self.protectedItem(stack)) return false;

        long now = System.nanoTime();
        // 2_000_000_000 ns is two seconds; the zero check lets the first notice through whatever
        // nanoTime's origin is.
        if (self.notify.isOn() && (self.lastNotice == 0L || now - self.lastNotice >= 2_000_000_000L)) {
            self.lastNotice = now;
            GoonChat.info("Item Guard stopped a drop. Disable Item Guard or change its"
                    + " protection settings to drop this item.");
        }
        // Blocks even when the notice was suppressed by the rate limit or the notify setting.
        return true;
    }

    /** Checks container clicks that would drop an item: clicking outside while carrying, or throwing from a slot. */
    public static boolean blockContainerDrop(int containerId, int slotId,
                                             ContainerInput action, Player player) {
        // Clicks aimed at a container id other than the currently open menu are ignored.
        if (player == null || player != Minecraft.getInstance().player) return false;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) return false;

        // A pickup click outside the window drops the carried stack, so that is the stack checked.
        if (slotId == AbstractContainerMenu.SLOT_CLICKED_OUTSIDE
                && action == ContainerInput.PICKUP) {
            ItemStack carried = menu.getCarried();
            return blockDrop(player, carried);
        }
        // The bounds check comes before getSlot, so negative or out-of-range slot ids fall through
        // to allowing the click.
        if (action == ContainerInput.THROW && slotId >= 0 && slotId < menu.slots.size()) {
            // A throw while a stack is carried drops nothing from the slot.
            if (!menu.getCarried().isEmpty()) return false;
            return blockDrop(player, menu.getSlot(slotId).getItem());
        }
        return false;
    }

    /**
     * Checks in this order: any nonempty stack when all_items is on, then a custom name, then
     * applied or stored enchantments (enchanted books), then a container holding at least one
     * nonempty stack.
     */
    private boolean protectedItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (allItems.isOn()) return true;
        if (named.isOn() && stack.has(DataComponents.CUSTOM_NAME)) return true;
        if (enchanted.isOn()) {
            var stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
            if (stack.isEnchanted() || stored != null && !stored.isEmpty()) return true;
        }
        ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
        return containers.isOn() && contents != null
                && contents.nonEmptyItems().iterator().hasNext();
    }

    @Override
    protected void onDisable() {
        lastNotice = 0L;
    }
}
