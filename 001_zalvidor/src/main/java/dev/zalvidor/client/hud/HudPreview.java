/*
 * Builds fixed sample rows for HUD modules and uses them to size and draw a preview card, so a
 * module can be laid out without live data. `measure` writes the card size into the module, and
 * `render` draws into a box of the given width and height. Both apply the same header rule and the
 * same 12-pixel row step, so a size from `measure` fits what `render` draws. The minimap id is
 * special-cased in both: it gets a fixed square and a drawn map grid instead of text rows.
 */
package dev.zalvidor.client.hud;

import dev.zalvidor.client.gui.GlassUi;
import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.gui.render.Shapes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

final class HudPreview {
    private HudPreview() {}

    /**
     * Switches on the module id string and returns a new array of sample lines on every call,
     * which is why callers may call it several times per measure. Any id not listed falls back to
     * the module's own name plus a generic second line, which gives two rows and so a header for
     * text modules.
     */
    private static String[] rows(HudModule module) {
        return switch (module.id()) {
            case "clock" -> new String[]{"12:30"};
            case "world_time" -> new String[]{"Day 1   12:00"};
            case "fps" -> new String[]{"FPS   120"};
            case "frame_graph" -> new String[]{"FPS   120", "Frame time   8.3 ms"};
            case "block_info" -> new String[]{"Stone", "XYZ   128 64 -256", "Tool   Suitable for drops", "Break time   ~0.30 s"};
            case "tool_info" -> new String[]{"Diamond Pickaxe", "Durability   1234 / 1561", "Efficiency V"};
            case "active_modules" -> new String[]{"Fullbright   F8", "Spawn Overlay   F9"};
            case "session_stats" -> new String[]{"Session   25:00", "Mined   128", "Mobs   12", "XP   340"};
            case "session_stopwatch" -> new String[]{"Stopwatch (preview)", "Farm test   3:12.4", "Lap 2   1:28.1"};
            case "session_timers" -> new String[]{"Session timers (preview)", "Check farm   5:00", "Potions   Paused 1:30"};
            case "flight_hud" -> new String[]{"Flight preview", "Speed   28.0 b/s", "Rockets   32", "Ahead   Loaded terrain only"};
            case "inventory_pressure" -> new String[]{"Capacity preview", "Free slots   4 / 36", "Room for   128 more"};
            case "build_assistant" -> new String[]{"Measure preview", "Dimensions   16 × 8 × 16", "Solid / shell   2048 / 872"};
            case "recovery_mode" -> new String[]{"Recovery preview", "Return   Death waypoint", "Direction   120 m · turn left"};
            case "supply_watch" -> new String[]{"Supply Watch (preview)", "Torch   12 / 64", "Chest seen   128 · 2h old"};
            case "coordinates" -> new String[]{"XYZ   128 64 -256", "Facing   North", "Biome   Plains"};
            case "waypoint_list" -> new String[]{"Base   120m", "Village   340m"};
            case "cps" -> new String[]{"CPS   6 L / 2 R"};
            case "item_counter" -> new String[]{"Arrows   64", "Totems   2", "Food   32"};
            case "compass" -> new String[]{"W           N           E"};
            case "speed" -> new String[]{"Speed   4.32 b/s"};
            case "armor" -> new String[]{"Helmet   100%", "Chestplate   85%", "Leggings   50%", "Boots   10%"};
            case "ping" -> new String[]{"Ping   42 ms"};
            case "light_level" -> new String[]{"Light   7 (sky 15)", "Too bright for mobs"};
            case "memory" -> new String[]{"RAM   42% (1720/4096 MB)"};
            case "hardware_usage" -> new String[]{"CPU   24%", "GPU   38%"};
            case "nearby_entities" -> new String[]{"Hostile   3", "Zombie   x3", "Animals   2", "Items   4"};
            case "mining" -> new String[]{"Mined   128", "Rate   24 /min", "Iron   x12", "Tool   820 uses left"};
            case "hit_distance" -> new String[]{"Hit distance   2.45 m", "Zombie"};
            case "potions" -> new String[]{"Speed II   1:30", "Strength   3:00"};
            case "target" -> new String[]{"Zombie   Hostile", "14 / 20 HP", "6.2 m   2 armour"};
            case "shield_status" -> new String[]{"Shield   Ready", "Durability   85%"};
            case "attack_indicator" -> new String[]{"Attack   60%"};
            case "danger_meter" -> new String[]{"LOW HEALTH", "Diamond Pickaxe   6%"};
            case "boss_prep" -> new String[]{"Boss preparation   4 / 6", "Food   32 / 16", "Arrows   64 / 64", "Totems   2 / 1"};
            case "pickup_notifier" -> new String[]{"+3 Diamonds", "+12 Iron"};
            case "loot_tracker" -> new String[]{"Loot   7:30", "Rotten Flesh   64   512/h", "Bone   37   296/h", "3400 XP/h   120 kills/h"};
            default -> new String[]{module.name(), "Sample data"};
        };
    }

    static void measure(HudModule module, Minecraft mc) {
        // Minimap has no text rows, so it gets a fixed 86 by 86 box and returns before the row
        // logic.
        if (module.id().equals("minimap")) { module.setSize(86, 86); return; }
        int width = 40;
        // The 12 extra pixels are the text inset of 6 used by render on the left plus the same
        // margin on the right; the width never drops below 40.
        for (String row : rows(module)) width = Math.max(width, Ui.width(mc.font, row) + 12);
        // Must match the header test in render, otherwise the card height would not include the
        // 18-pixel header band that render draws.
        boolean header = module instanceof TextHudModule && rows(module).length > 1;
        // The title is drawn from x 13 in render, so 22 covers that start plus a right margin.
        if (header) width = Math.max(width, Ui.width(mc.font, module.name()) + 22);
        // Height is 12 per row plus 8 padding plus 18 for a header; for session_stats (4 rows,
        // header) that is 48 + 8 + 18 = 74, and render's last row starts at 22 + 36 = 58.
        module.setSize(width, rows(module).length * 12 + 8 + (header ? 18 : 0));
    }

    static void render(HudModule module, GuiGraphicsExtractor g, Minecraft mc, int width, int height) {
        GlassUi.hud(g, width, height);
        if (module.id().equals("minimap")) {
            // Clips everything to a 3-pixel inset so the grid lines cannot spill over the glass
            // border drawn by GlassUi.hud.
            g.enableScissor(3, 3, width - 3, height - 3);
            g.fill(3, 3, width - 3, height - 3, 0xFF202A25);
            // Grid lines one pixel wide every 10 pixels, starting at 4, in both directions.
            for (int x = 4; x < width - 3; x += 10) g.fill(x, 3, x + 1, height - 3, 0xFF2B3830);
            for (int y = 4; y < height - 3; y += 10) g.fill(3, y, width - 3, y + 1, 0xFF2B3830);
            g.fill(width / 2 - 6, 3, width / 2 + 4, height - 3, 0xFF263D4A);
            // A 4 by 4 accent square centred in the box marks the middle of the map.
            Ui.roundRect(g, width / 2f - 2, height / 2f - 2, width / 2f + 2, height / 2f + 2, 2f, Ui.accent());
            Ui.text(g, mc.font, "N", width / 2 - 2, 7, 0xFFF4F5F7, false);
            Ui.text(g, mc.font, "Map preview", 12, height - 16, 0xFF8B9099, false);
            // The scissor is released before returning so later drawing is not clipped to this
            // box.
            g.disableScissor(); return;
        }
        boolean header = module instanceof TextHudModule && rows(module).length > 1;
        // Header is an accent dot, the module name at x 13 and a divider line at y 16.
        if (header) { Shapes.circle(g, 7, 8, 1.5f, Ui.accent()); GlassUi.text(g, module.name(), 13, 4, 7.4f, 0xFFF4F5F7, true); GlassUi.line(g, 5, 16, width - 10); }
        // Rows start below the header at 22, or at 4 with no header.
        int y = header ? 22 : 4;
        // danger_meter rows use a separate colour; each row advances 12 pixels, the same step
        // measure assumes.
        for (String row : rows(module)) { Ui.text(g, mc.font, row, 6, y, module.id().equals("danger_meter") ? 0xFFF5B83D : 0xFFF4F5F7, true); y += 12; }
    }
}
