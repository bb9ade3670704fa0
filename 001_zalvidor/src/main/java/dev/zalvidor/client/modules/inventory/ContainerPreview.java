/*
 * Builds the tooltip data for container items. tooltipFor returns a Tooltip record of 27 slots
 * only when the module is enabled, the Shift condition holds and the stack carries non-empty
 * container contents; ContainerPreviewComponent draws that record.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Shows the contents of container items as a grid in their tooltip. */
public class ContainerPreview extends Module {
    private static ContainerPreview instance;

    private final BooleanSetting requireShift = add(
            new BooleanSetting("require_shift", "Only while holding Shift", false));

    public ContainerPreview() {
        super("container_preview", "Container Preview", "See shulker box contents as a grid when you hover them",
                Category.INVENTORY, true);
        instance = this;
    }

    /** Grid tooltip for a stack with non-empty container contents, if the module is active. */
    public static Optional<TooltipComponent> tooltipFor(ItemStack stack) {
        // The static instance is set in the constructor, so nothing is shown before the module
        // exists.
        if (instance == null || !instance.isEnabled()) return Optional.empty();
        if (instance.requireShift.isOn() && !Minecraft.getInstance().hasShiftDown())
            return Optional.empty();
        ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
        // A component whose slots are all empty also yields no tooltip, so emptied shulker boxes
        // keep the plain tooltip.
        if (contents == null || contents.nonEmptyItemCopyStream().findAny().isEmpty()) return Optional.empty();
        // A fixed 27 entries, left as EMPTY where copyInto writes nothing, which the grid lays out
        // as three rows of nine.
        NonNullList<ItemStack> slots = NonNullList.withSize(27, ItemStack.EMPTY);
        contents.copyInto(slots);
        return Optional.of(new Tooltip(slots));
    }

    public record Tooltip(NonNullList<ItemStack> slots) implements TooltipComponent {}
}
