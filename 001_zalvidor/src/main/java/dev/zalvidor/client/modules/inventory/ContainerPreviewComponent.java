/*
 * Draws a ContainerPreview.Tooltip as a nine-column grid of 18-pixel cells. It reports its size to
 * the tooltip layout through getWidth and getHeight, then paints every slot, filled or empty, in
 * extractImage.
 */
package dev.zalvidor.client.modules.inventory;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;

/** The container grid, drawn with vanilla item rendering. */
public class ContainerPreviewComponent implements ClientTooltipComponent {
    private static final int SLOT = 18, COLUMNS = 9;
    private final ContainerPreview.Tooltip tooltip;

    public ContainerPreviewComponent(ContainerPreview.Tooltip tooltip) { this.tooltip = tooltip; }

    /**
     * Rounds up, so 27 slots give (27 + 8) / 9 = 3 rows and a height of 3 * 18 + 4 = 58.
     */
    private int rows() { return (tooltip.slots().size() + COLUMNS - 1) / COLUMNS; }

    @Override public int getHeight(Font font) { return rows() * SLOT + 4; }

    @Override public int getWidth(Font font) { return SLOT * COLUMNS; }

    @Override
    public void extractImage(Font font, int mouseX, int mouseY, int width, int height, GuiGraphicsExtractor g) {
        for (int i = 0; i < tooltip.slots().size(); i++) {
            int x = mouseX + (i % COLUMNS) * SLOT;
            int y = mouseY + (i / COLUMNS) * SLOT;
            // The backing square stops one pixel short of the next cell, leaving a 1-pixel gap,
            // and the 16-pixel item is inset by 1.
            g.fill(x, y, x + SLOT - 1, y + SLOT - 1, 0x60000000);
            ItemStack stack = tooltip.slots().get(i);
            if (!stack.isEmpty()) {
                g.item(stack, x + 1, y + 1);
                g.itemDecorations(font, stack, x + 1, y + 1);
            }
        }
    }
}
