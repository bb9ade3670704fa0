/*
 * Lists the sound IDs recorded in SoundInspector's journal, filtered by a search over ID and
 * source. It lets the user start or stop a 60-second watch and set or remove a per-ID volume level
 * for a selected ID. The filtered list is cached and recomputed only when the journal hands back a
 * different rows list or the query text changes. Selection is checked against all journal rows,
 * not just the filtered ones, so a selection survives a search that hides its row. Actions go
 * through the journal and SoundInspector, and each one reports its outcome through the inherited
 * status text.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.modules.utility.SoundInspector;
import dev.zalvidor.client.tools.SoundJournal;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class SoundInspectorScreen extends CompanionScreen {
    private String query = "";

    /**
     * ID chosen from the list; it may refer to a row the journal no longer holds, which
     * selectedExists guards against.
     */
    private String selected = "";

    /**
     * Query and rows list that filtered was last computed from; they let content skip re-filtering
     * on frames where neither changed.
     */
    private String lastQuery = "";

    private List<SoundJournal.Row> previous = List.of(),
            filtered = List.of();

    public SoundInspectorScreen(Screen parent) {
        super("Sound inspector", parent);
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mx, int my) {
        var journal = SoundInspector.journal();
        var rows = journal.rows();
        // Rows are compared by reference, so the cache assumes the journal returns a new list
        // object when its contents change; an unchanged object keeps the old filtered result.
        if (rows != this.previous || !this.query.equals(this.lastQuery)) {
            var needle = this.query.toLowerCase(Locale.ROOT);
            this.filtered =
                    rows.stream()
                            .filter(
                                    r ->
                                            r.id().toLowerCase(Locale.ROOT).contains(needle)
                                                    || r.source().toLowerCase(Locale.ROOT).contains(needle))
                            .toList();
            this.previous = rows;
            this.lastQuery = this.query;
        }
        // Gates the copy, level and restore actions on the selected ID still being present among
        // all journal rows.
        var selectedExists = rows.stream().anyMatch(r -> r.id().equals(this.selected));
        this.text(
                g,
                "Watch 60 seconds of gameplay sound requests, not a recording or proof they were audible.",
                this.x + 18,
                this.y + 54,
                8,
                0xFFD4D2DC);
        this.text(
                g,
                "History and up to 16 exact-ID levels clear on disconnect. Subtitles, pitch and range stay intact.",
                this.x + 18,
                this.y + 72,
                8,
                0xFFD4D2DC);
        this.input(
                g,
                "search",
                "Find ID or category",
                this.x + 18,
                this.y + 96,
                280,
                mx,
                my,
                128,
                () -> this.query,
                v -> {
                    this.query = v;
                    // Scroll is reset because a narrower result can end above the old offset.
                    this.scroll = 0;
                });
        this.button(
                g,
                "watch",
                "Watch 60 sec",
                this.x + 310,
                this.y + 96,
                100,
                mx,
                my,
                this.minecraft.level != null,
                () -> {
                    SoundInspector.watch();
                    this.status = "Watching gameplay requests. Close this window and visit the noisy area.";
                });
        this.button(
                g,
                "stop",
                "Stop watch",
                this.x + 422,
                this.y + 96,
                100,
                mx,
                my,
                journal.watching(),
                () -> {
                    journal.stop();
                    this.status = "Watch stopped. Current adjustments remain until reset or disconnect.";
                });
        this.button(
                g,
                "reset",
                "Reset levels",
                this.x + 534,
                this.y + 96,
                108,
                mx,
                my,
                journal.adjustments() > 0,
                () -> {
                    journal.resetLevels();
                    this.status =
                            "Individual levels cleared; Sound Control and Minecraft levels still apply.";
                });
        this.text(
                g,
                (journal.watching() ? "Watching (gameplay only)" : "Watch stopped")
                        + " · "
                        + this.filtered.size()
                        + " IDs · "
                        + journal.adjustments()
                        + " temporary levels"
                        + (SoundInspector.active() ? "" : " · module off"),
                this.x + 18,
                this.y + 135,
                8,
                0xFFD4D2DC);
        // Rows are 30 units apart in a 150-unit-tall list area, so about five rows fit at once.
        this.beginList(g, this.x + 18, this.y + 158, this.w - 36, 150, this.filtered.size(), 30);
        for (var i = 0; i < this.filtered.size(); i++) {
            var row = this.filtered.get(i);
            // Row position subtracts the inherited scroll offset from a fixed origin at y + 158.
            var yy = this.y + 158 + i * 30 - this.scroll;
            // rowVisible decides which rows are drawn; only drawn rows add a select button.
            if (this.rowVisible(yy, 25)) {
                this.button(
                        g,
                        "event:" + row.id(),
                        row.id(),
                        this.x + 18,
                        yy,
                        405,
                        mx,
                        my,
                        true,
                        () -> this.selected = row.id());
                this.text(
                        g,
                        this.fit(row.source() + " · " + row.requests() + " requests", 110),
                        this.x + 435,
                        yy + 9,
                        8,
                        0xFFD4D2DC);
                // Adjusted rows show their own percentage in the accent colour; the rest follow
                // their group level.
                this.text(
                        g,
                        row.adjusted() ? row.percent() + "%" : "Group",
                        this.x + 568,
                        yy + 9,
                        8,
                        row.adjusted() ? Ui.accent() : 0xFFD4D2DC);
            }
        }
        this.endList(g);
        if (this.filtered.isEmpty())
            this.text(
                    g,
                    this.query.isEmpty()
                            ? "Watch, close this window, then return after visiting the sound."
                            : "No IDs match this search.",
                    this.x + 24,
                    this.y + 173,
                    9,
                    0xFFD4D2DC);
        this.text(g, 
                this.fit(
                        selectedExists
                                ? this.selected
                                : "Choose a sound above. Individual levels override its Sound Control group.",
                        505),
                this.x + 18,
                this.y + 323,
                8,
                0xFFF4F5F7);
        this.button(g, 
                "copy",
                "Copy ID",
                this.x + 534,
                this.y + 316,
                108,
                mx,
                my,
                selectedExists,
                () -> {
                    this.minecraft.keyboardHandler.setClipboard(this.selected);
                    this.status = "Sound ID copied.";
        });
        // Fixed presets, with 0 shown as Mute; buttons sit 98 units apart at x offsets 18, 116,
        // 214 and 312.
        var levels = new int[] {0, 25, 50, 100};
        for (var i = 0; i < levels.length; i++) {
            var percent = levels[i];
            this.button(g, 
                    "gain:" + percent,
                    percent == 0 ? "Mute" : percent + "%",
                    this.x + 18 + i * 98,
                    this.y + 352,
                    86,
                    mx,
                    my,
                    selectedExists && this.minecraft.level != null,
                    () -> {
                        // Each lambda captures its own percent, so each button applies its own
                        // preset to the current selection.
                        journal.adjust(this.selected, percent);
                        this.status =
                                "Temporary level set. Normal master/category volume still applies.";
            });
        }
        this.button(g, 
                "restore",
                "Use group level",
                this.x + 422,
                this.y + 352,
                220,
                mx,
                my,
                selectedExists && rows.stream().anyMatch(r -> r.id().equals(this.selected) && r.adjusted()),
                () -> {
                    journal.restore(this.selected);
                    this.status = "Individual adjustment removed.";
        });
    }
}
