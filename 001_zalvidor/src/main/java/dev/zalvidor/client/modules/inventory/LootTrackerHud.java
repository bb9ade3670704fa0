/*
 * Draws a HUD panel of loot counts and per-hour rates from LootTracker, with elapsed time and
 * optional XP and kill rates. measure does the filtering, sample substitution and sizing, and
 * stores the results in fields. render only draws those stored values, so it shows whatever the
 * last measure call prepared. Two buttons open the farm report screen on the next tick and reset
 * the tracker.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.GoonChat;
import dev.zalvidor.client.ZalviDor;
import dev.zalvidor.client.gui.FarmReportScreen;
import dev.zalvidor.client.gui.Ui;
import dev.zalvidor.client.hud.HudModule;
import dev.zalvidor.client.hud.HudPosition;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;
import dev.zalvidor.client.module.setting.ButtonSetting;
import dev.zalvidor.client.module.setting.NumberSetting;
import dev.zalvidor.client.tracker.LootTracker;
import dev.zalvidor.client.tracker.SessionStats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Displays the populated per-session loot ledger. */
public class LootTrackerHud extends HudModule {

    /**
     * Height in pixels of each item row; PAD is the inner margin around header, rows and footer.
     */
    private static final int ROW = 17;
    private static final int PAD = 5;

    private final NumberSetting rows = add(new NumberSetting("rows", "Items shown", 6, 1, 12, 1));
    private final BooleanSetting valuableOnly = add(new BooleanSetting(
            "valuable_only", "Valuable items only", false));
    private final BooleanSetting heldOnly = add(new BooleanSetting(
            "held_item_only", "Focus held item only", false));

    /**
     * Snapshot written by measure and read by render; the defaults describe an empty panel before
     * the first measure.
     */
    private List<LootTracker.Row> prepared = List.of();
    private String elapsed = "", footer = "", emptyLabel = "Nothing picked up yet";
    private int preparedWidth = 110, preparedHeight = 30;
    private final BooleanSetting xpRate = add(new BooleanSetting(
            "xp_rate", "XP per hour", true));
    private final BooleanSetting killRate = add(new BooleanSetting(
            "kill_rate", "Kills per hour", true));

    public LootTrackerHud() {
        super("loot_tracker", "Loot Tracker",
                "Items collected since you reset it, with drops, XP and kills per hour",
                Category.INVENTORY, false, HudPosition.leftColumn(98));
        add(new ButtonSetting("report", "Farm session report", "Open",
                () -> ZalviDor.openNextTick(new FarmReportScreen(
                        Minecraft.getInstance().gui.screen()))));
        // Resets the shared tracker data, so counts and elapsed time start again from zero.
        add(new ButtonSetting("reset", "Start counting again", "Reset", () -> {
            LootTracker.reset();
            GoonChat.info("Loot tracker reset");
        }));
    }

    @Override
    protected void measure(Minecraft mc, boolean editing) {
        Font font = mc.font;

        // Copied into a mutable list because it is filtered, padded with samples and trimmed
        // below.
        List<LootTracker.Row> list = new ArrayList<>(LootTracker.rows(valuableOnly.isOn()));
        if (heldOnly.isOn() && mc.player != null) {
            ItemStack held = mc.player.getMainHandItem();
            // In held-item focus, an empty hand clears the list and prompts to hold an item;
            // otherwise rows for other items are removed and the label names the held item,
            // ellipsized to 80 px.
            if (held.isEmpty()) {
                list.clear();
                emptyLabel = "Hold an item to focus";
            } else {
                list.removeIf(row -> row.icon().getItem() != held.getItem());
                emptyLabel = "No " + Ui.ellipsize(mc.font,
                        held.getHoverName().getString(), 80, false) + " picked up";
            }
        } else {
            emptyLabel = "Nothing picked up yet";
        }
        // In HUD edit mode an empty list gets three made-up rows, plus fixed time and rates, so
        // the panel has a realistic size to position.
        boolean sample = list.isEmpty() && editing;
        if (sample) {
            list.add(new LootTracker.Row(new ItemStack(Items.ROTTEN_FLESH), 64, 512));
            list.add(new LootTracker.Row(new ItemStack(Items.BONE), 37, 296));
            list.add(new LootTracker.Row(new ItemStack(Items.ARROW), 22, 176));
        }
        // Trims to the rows setting (1..12).
        if (list.size() > rows.intValue()) list = list.subList(0, rows.intValue());

        String title = "Loot";
        // The sample duration of 450_000 ms is 7.5 minutes.
        String time = SessionStats.formatDuration(sample ? 450_000 : LootTracker.elapsedMs());
        List<String> footer = new ArrayList<>();
        if (xpRate.isOn()) footer.add(compact(sample
                ? 3_400 : LootTracker.perHour(LootTracker.xpGained())) + " XP/h");
        if (killRate.isOn()) footer.add(compact(sample
                ? 120 : LootTracker.perHour(LootTracker.kills())) + " kills/h");
        String footerText = String.join("   ", footer);
        int nameWidth = 0, countWidth = 0, rateWidth = 0;
        for (LootTracker.Row row : list) {
            nameWidth = Math.max(nameWidth, Math.min(96, Ui.width(
                    font, row.icon().getHoverName().getString())));
            countWidth = Math.max(countWidth, Ui.boldWidth(
                    font, compact(row.count())));
            rateWidth = Math.max(rateWidth, Ui.width(
                    font, compact(row.perHour()) + "/h"));
        }
        // The width is the largest of three layouts. A row takes a 28 px icon and gap, a name
        // capped at 96 px, an 8 px gap, the bold count, a 6 px gap and the rate. The header takes
        // the bold title and time plus 22 px. The footer takes its text plus 10 px.
        int width = Math.max(28 + nameWidth + 8 + countWidth + 6 + rateWidth,
                Math.max(Ui.boldWidth(font, title) + Ui.width(font, time) + 10 + 12,
                        Ui.width(font, footerText) + 10));
        width = Math.max(width, 110);
        boolean empty = list.isEmpty();
        if (empty) width = Math.max(width, Ui.width(font, emptyLabel) + 10);
        // Height is a 16 px header, then either a 12 px empty label or 17 px per row, 12 px for a
        // footer, plus PAD - 1; e.g. three rows with a footer give 16 + 51 + 12 + 4 = 83.
        int height = 16 + (empty ? 12 : list.size() * ROW) + (footer.isEmpty() ? 0 : 12) + PAD - 1;
        prepared = List.copyOf(list);
        elapsed = time;
        this.footer = footerText;
        preparedWidth = width;
        preparedHeight = height;
        setSize(width, height);
    }

    @Override
    protected void render(GuiGraphicsExtractor g, Minecraft mc,
                          boolean editing) {
        Font font = mc.font;

        List<LootTracker.Row> list = prepared;
        String title = "Loot";
        String time = elapsed;
        String footerText = footer;
        int width = preparedWidth;
        int height = preparedHeight;
        boolean empty = list.isEmpty();

        // Background fills the prepared size with 4 px rounded corners and a translucent dark
        // fill.
        Ui.roundRect(g, 0, 0, width, height, 4, 0xB4111214);
        Ui.bold(g, font, title, PAD, PAD, 0xFFF4F5F7, true);
        // The elapsed time is right-aligned inside the padding.
        Ui.text(g, font, time, width - PAD - Ui.width(font, time), PAD, 0xFF5D6169, true);

        int y = 16;
        if (empty) {
            Ui.text(g, font, emptyLabel, PAD, y + 1, 0xFF8B9099, true);
            y += 12;
        }
        for (LootTracker.Row row : list) {
            g.item(row.icon(), 4, y);
            Ui.text(g, font, Ui.ellipsize(font, row.icon().getHoverName().getString(), 96, false),
                    23, y + 4, 0xFFF4F5F7, true);
            String rate = compact(row.perHour()) + "/h";
            // The rate is right-aligned against the padding and the bold count sits 6 px left of
            // it, matching the column gaps measure used.
            int rateX = width - PAD - Ui.width(font, rate);
            Ui.text(g, font, rate, rateX, y + 4, 0xFF8B9099, true);
            String count = compact(row.count());
            Ui.bold(g, font, count, rateX - 6 - Ui.boldWidth(font, count), y + 4, 0xFFF4F5F7, true);
            y += ROW;
        }

        if (!footerText.isEmpty()) Ui.text(g, font, footerText, PAD, y + 1, 0xFF8B9099, true);
        // Re-applies the prepared size so the module's reported bounds match what was drawn.
        setSize(width, height);
    }

    /**
     * Shortens counts: below 1,000 unchanged, 1,000–9,999 as one-decimal k (1,234 → 1.2k),
     * 10,000–999,999 as whole k (45,600 → 46k), and millions with one decimal (2,500,000 → 2.5M).
     */
    static String compact(long value) {
        if (value >= 1_000_000) return String.format("%.1fM", value / 1_000_000.0);
        if (value >= 10_000) return String.format("%.0fk", value / 1_000.0);
        if (value >= 1_000) return String.format("%.1fk", value / 1_000.0);
        return Long.toString(value);
    }
}
