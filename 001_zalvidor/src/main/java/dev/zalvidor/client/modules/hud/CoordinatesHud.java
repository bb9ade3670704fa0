/*
 * Builds the coordinates HUD's lines from the player's block position. The matching position in
 * the other dimension is X and Z floor-divided by 8 in the Overworld, or multiplied by 8 in the
 * Nether, and any other dimension gets none. Compact mode returns a single pill line and stops
 * there, so facing and biome appear only in the stacked layout. Without a player or level, one
 * sample line is shown instead.
 */
package dev.zalvidor.client.modules.hud;

import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.hud.TextHudModule;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Position readout with the cross-dimension equivalents, facing and biome.
 *
 * <p>Two layouts: a compact one-line pill, or a classic stacked list.
 */
public class CoordinatesHud extends TextHudModule {
    private final BooleanSetting compact = add(new BooleanSetting("compact", "One-line pill", true));
    /**
     * Adds the matching Nether or Overworld X/Z, either as a bracketed suffix or as its own line.
     */
    private final BooleanSetting otherDimension = add(new BooleanSetting("other_dimension", "Nether/Overworld coords", true));
    private final BooleanSetting facing = add(new BooleanSetting("facing", "Facing", true));
    private final BooleanSetting biome = add(new BooleanSetting("biome", "Biome", true));

    public CoordinatesHud() {
        super("coordinates", "Coordinates", "Position, matching Nether/Overworld coords, facing and biome",
                Category.HUD, true, new HudPosition(0, 1, 1, -5, 0, 1));
    }

    @Override
    protected Icons.Icon icon() {
        return Icons.Icon.SATELLITE;
    }

    @Override
    protected void collect(Minecraft mc, List<Line> lines, boolean editing) {
        // The sample values are consistent with each other: 128 / 8 = 16 and -256 / 8 = -32.
        if (mc.player == null || mc.level == null) {
            lines.add(compact.isOn() ? pill(128, 64, -256, " [16 -32]") : new Line("XYZ", "128 64 -256"));
            return;
        }
        // This uses the block the player is in, so every value is a whole number.
        BlockPos pos = mc.player.blockPosition();
        String other = "";
        if (otherDimension.isOn()) {
            if (mc.level.dimension() == Level.OVERWORLD) {
                // floorDiv rounds towards negative infinity. X = -5 gives -1 here, where plain
                // division would give 0.
                other = " [" + Math.floorDiv(pos.getX(), 8) + " " + Math.floorDiv(pos.getZ(), 8) + "]";
            } else if (mc.level.dimension() == Level.NETHER) {
                // The Nether's reverse conversion: X = -4 becomes -32.
                other = " [" + pos.getX() * 8 + " " + pos.getZ() * 8 + "]";
            }
        }

        // The bracketed text built above is used only by the pill. The stacked layout recomputes
        // it as a separate line.
        if (compact.isOn()) {
            lines.add(pill(pos.getX(), pos.getY(), pos.getZ(), other));
            return;
        }

        lines.add(new Line("XYZ", pos.getX() + " " + pos.getY() + " " + pos.getZ()));
        if (otherDimension.isOn()) {
            if (mc.level.dimension() == Level.OVERWORLD) {
                lines.add(new Line("Nether", Math.floorDiv(pos.getX(), 8) + " " + Math.floorDiv(pos.getZ(), 8), 0xFF8B9099));
            } else if (mc.level.dimension() == Level.NETHER) {
                lines.add(new Line("Overworld", pos.getX() * 8 + " " + pos.getZ() * 8, 0xFF8B9099));
            }
        }
        // getDirection gives the player's horizontal facing, shown with its axis.
        if (facing.isOn()) {
            lines.add(new Line("Facing", facingText(mc.player.getDirection())));
        }
        // A biome with no registry key shows "Unknown".
        if (biome.isOn()) {
            lines.add(new Line("Biome", mc.level.getBiome(pos).unwrapKey()
                    .map(key -> Text.prettify(key.identifier().getPath())).orElse("Unknown")));
        }
    }

    /** "x 16  y 66  z -32  [2 -4]" as a single row of label and value segments. */
    private static Line pill(int x, int y, int z, String other) {
        List<Segment> parts = new ArrayList<>(List.of(
                Segment.label("x"), Segment.value(Integer.toString(x)).gap(1.6f, 2),
                Segment.label("y").gap(3.2f, 8), Segment.value(Integer.toString(y)).gap(1.6f, 2),
                Segment.label("z").gap(3.2f, 8), Segment.value(Integer.toString(z)).gap(1.6f, 2)));
        // The suffix starts with a space, so it is stripped. Nothing is added when it is empty, as
        // in the End or with the option off.
        String extra = other.strip();
        if (!extra.isEmpty()) parts.add(Segment.extra(extra).gap(3.2f, 4));
        return Line.rich(parts);
    }

    private static String facingText(Direction direction) {
        String axis = switch (direction) {
            case NORTH -> "-Z";
            case SOUTH -> "+Z";
            case EAST -> "+X";
            case WEST -> "-X";
            // Up and down have no horizontal axis and get an empty string.
            default -> "";
        };
        return Text.prettify(direction.getName()) + " (" + axis + ")";
    }
}
