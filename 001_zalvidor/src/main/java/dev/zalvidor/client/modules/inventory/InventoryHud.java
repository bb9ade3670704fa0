/*
 * Draws the player's 36 inventory slots as a scaled HUD panel. measure converts the fixed panel
 * geometry to pixels with HudRenderUtil.panelUnit. render re-measures and counts items and empty
 * slots, then, under one pose scale, draws the chrome, an optional header, all grid dividers as a
 * single batched rect call and finally each non-empty stack at half item size. The three settings
 * change the row count, grid top and decorations, which is why both measure and render derive the
 * height from them.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.HudRenderUtil;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own inventory as a compact grid with stack counts, styled as
 * a HUD panel. The hotbar row is optional and off by default.
 */
public final class InventoryHud extends HudModule {
    private final BooleanSetting hotbar = add(new BooleanSetting("hotbar", "Include hotbar", false));
    private final BooleanSetting title = add(new BooleanSetting("title", "Title and item count", true));
    private final BooleanSetting counts = add(new BooleanSetting("counts", "Stack counts and durability", true));

    public InventoryHud() {
        super("inventory_hud", "Inventory HUD", "Your own inventory as a compact grid with an item count and stack counts",
                Category.INVENTORY, false, HudPosition.topRight(87, 159));
    }

    // Preview renders the live panel.
    @Override protected void measurePreview(Minecraft mc) { measure(mc, true); }
    @Override protected void renderPreview(GuiGraphicsExtractor g, Minecraft mc) { render(g, mc, true); }

    // ── Panel geometry, in module-local unscaled units. ──
    private static final float SCALE = 1.32f;
    /**
     * The grid spans 4 + 9 * 13 = 121 units of this width.
     */
    private static final float BASE_WIDTH = 123f;
    private static final float GRID_START_X = 4f, GRID_START_Y = 22f, GRID_STEP = 13f;
    private static final float GRID_LINE_OFFSET_X = 11f;
    private static final float GRID_LINE_OFFSET_Y = 10f;
    private static final float GRID_LINE_LENGTH = 9f;
    private static final float GRID_LINE_THICKNESS = 0.5f;
    private static final float ITEM_SIZE = 8f;
    private static final float COUNT_VALUE_OFFSET = 2f;
    // Translucent body so the world reads through.
    private static final int BG_ALPHA = 194;

    /**
     * Three rows for slots 9 to 35, and a fourth for the hotbar.
     */
    private int rows() { return hotbar.isOn() ? 4 : 3; }
    /**
     * Without the header, the grid starts at the same 4-unit inset used horizontally.
     */
    private float top() { return title.isOn() ? GRID_START_Y : GRID_START_X; }
    /**
     * With title and no hotbar: 22 + 3 * 13 + 1 = 62 units tall; with no title and the hotbar: 4 +
     * 52 + 1 = 57.
     */
    private float height() { return top() + rows() * GRID_STEP + 1f; }

    // Reused dividers, collected into one draw per frame.
    private final float[] boxes = new float[256];

    /**
     * Writes rect i as x1, y1, x2, y2 into boxes and returns the next index. Four rows need 32
     * vertical plus 27 horizontal dividers, 59 rects or 236 floats, within the 256 available.
     */
    private int line(int i, float x, float y, float w, float h) {
        int o = i * 4;
        boxes[o] = x;
        boxes[o + 1] = y;
        boxes[o + 2] = x + w;
        boxes[o + 3] = y + h;
        return i + 1;
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        float k = HudRenderUtil.panelUnit(SCALE);
        // Uses the same unit as render's pose scale, so the reported size matches the drawn panel.
        setSize(Math.round(BASE_WIDTH * k), Math.round(height() * k));
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        // Re-measured every frame, so toggling title or hotbar resizes the panel at once.
        measure(mc, editing);
        Inventory inv = mc.player == null ? null : mc.player.getInventory();
        int items = 0, free = 0;
        // Totals cover all 36 slots even when the hotbar row is hidden. free counts empty slots,
        // and zero free turns the header counter WARN.
        if (inv != null) for (int i = 0; i < 36; i++) { items += inv.getItem(i).getCount(); if (inv.getItem(i).isEmpty()) free++; }

        float k = HudRenderUtil.panelUnit(SCALE);
        float size = HudRenderUtil.panelFontSize(SCALE);
        HudRenderUtil.Palette pal = HudRenderUtil.Palette.of(BG_ALPHA);
        g.pose().pushMatrix();
        g.pose().scale(k, k);

        HudRenderUtil.panelChrome(g, BASE_WIDTH, height(), pal, false, 1f, true);
        if (title.isOn())
            HudRenderUtil.panelHeader(g, BASE_WIDTH, size, pal.withCounter(inv != null && free == 0 ? Ui.WARN : pal.counter()), "A", HudRenderUtil.Font.ICONS_NUR, 1f,
                    "Inventory", "Items:", Integer.toString(items), COUNT_VALUE_OFFSET);

        // Faint dividers, drawn in one call.
        int divider = HudRenderUtil.scaleAlpha(pal.muted(), 0.28f);
        float top = top();
        int n = 0;
        for (int r = 0; r < rows(); r++)
            for (int c = 0; c < 9; c++) {
                float x = GRID_START_X + c * GRID_STEP;
                float y = top + r * GRID_STEP;
                // Vertical divider in the gap after each of the first eight columns, 11 units past
                // the cell start.
                if (c < 8) n = line(n, x + GRID_LINE_OFFSET_X, y + 1f, GRID_LINE_THICKNESS, GRID_LINE_LENGTH);
                // Horizontal divider 10 units below each row except the last.
                if (r < rows() - 1) n = line(n, x + 0.5f, y + GRID_LINE_OFFSET_Y, GRID_LINE_LENGTH, GRID_LINE_THICKNESS);
            }
        Shapes.rects(g, boxes, n, divider);
        for (int r = 0; r < rows(); r++) {
            for (int c = 0; c < 9; c++) {
                float x = GRID_START_X + c * GRID_STEP;
                float y = top + r * GRID_STEP;
                // Row 3 is the hotbar (slots 0-8); rows 0-2 map to slots 9-35.
                int slot = r == 3 ? c : 9 + r * 9 + c;
                // With no player, every cell is skipped, leaving only the chrome and dividers.
                ItemStack stack = inv == null ? null : inv.getItem(slot);
                if (stack == null || stack.isEmpty()) continue;
                g.pose().pushMatrix();
                g.pose().translate(x, y);
                // Halves the 16-pixel item model to fit the 8-unit cell.
                g.pose().scale(ITEM_SIZE / 16f, ITEM_SIZE / 16f);
                g.item(stack, 0, 0);
                if (counts.isOn()) g.itemDecorations(mc.font, stack, 0, 0);
                g.pose().popMatrix();
            }
        }
        g.pose().popMatrix();
    }
}
