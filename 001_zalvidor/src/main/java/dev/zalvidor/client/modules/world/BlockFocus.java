/*
 * Draws a highlight on the block under the crosshair on every world render, following the block's
 * shape for the player rather than a full cube. The style, width and opacity settings pick the
 * gizmo style, and nothing is kept between frames.
 */
package dev.zalvidor.client.modules.world;

import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.ModeSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.render.WorldRender;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockFocus extends dev.zalvidor.client.module.Module implements WorldRender.Renderable {

    private final ModeSetting style =
            add(new ModeSetting("style", "Highlight style", "Outline", "Outline", "Outline + fill", "Fill"));
    private final NumberSetting thickness =
            add(new NumberSetting("thickness", "Outline width", 2.0, 1.0, 4.0, 0.25));
    private final NumberSetting opacity =
            add(new NumberSetting("opacity", "Fill opacity", 12.0, 0.0, 40.0, 1.0, "%"));

    public BlockFocus() {
        super("block_focus", "Block Focus", "Accent outline and optional fill on the block you are looking at",
                Category.WORLD, false);
    }

    @Override
    public void renderWorld(Minecraft mc, Camera camera, float partialTick) {
        if (mc.level == null || mc.player == null
                || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        BlockPos pos = hit.getBlockPos();
        // The shape uses the player's collision context, so partial blocks such as slabs highlight
        // as their real boxes.
        VoxelShape shape = mc.level.getBlockState(pos).getShape(mc.level, pos, CollisionContext.of(mc.player));
        int color = Ui.accent();
        // Fill opacity is a percentage turned into an alpha fraction: the default 12 gives 0.12 on
        // the accent colour.
        int fill = Ui.withAlpha(color, opacity.floatValue() / 100f);
        // Any mode other than the two fill modes falls back to outline only.
        GizmoStyle draw = style.is("Fill") ? GizmoStyle.fill(fill)
                : style.is("Outline + fill")
                ? GizmoStyle.strokeAndFill(color, thickness.floatValue(), fill)
                : GizmoStyle.stroke(color, thickness.floatValue());
        List<AABB> boxes = shape.toAabbs();
        // Draw at most 64 boxes of the block's shape
        for (int i = 0; i < Math.min(64, boxes.size()); i++) {
            // Each box is in block-local coordinates, so it is moved to the block's position and
            // grown by 0.002 so the drawn faces sit just outside the block's own.
            Gizmos.cuboid(boxes.get(i).move(pos.getX(), pos.getY(), pos.getZ()).inflate(0.002), draw);
        }
    }
}
