/*
 * Lets the user export a project as a text code to the clipboard and import one pasted from the
 * clipboard. paste decodes the clipboard, checks each material item id against the item registry
 * and builds wrapped preview rows; content draws the buttons and scrolls those rows through
 * CompanionScreen's list helpers. Import is allowed only after a valid preview, once per paste,
 * while the store is writable and holds fewer than 32 projects.
 */
package dev.zalvidor.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.tools.ProjectModel;
import dev.zalvidor.client.tools.ToolStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ProjectExchangeScreen extends CompanionScreen {
    private final ToolStore store;
    private final JsonObject outgoing;
    private JsonObject preview;
    private boolean invalid;
    private boolean imported;
    private List<String> rows = List.of();

    public ProjectExchangeScreen(Screen parent, ToolStore store, JsonObject outgoing) {
        super("Share project", parent);
        this.store = store;
        // Deep copy so later changes to the caller's object don't alter the exported code.
        this.outgoing = outgoing == null ? null : outgoing.deepCopy();
    }

    /**
     * Resets all preview state before decoding, so a new paste never shows rows or the imported
     * flag from the previous one.
     */
    private void paste() {
        preview = null;
        rows = List.of();
        invalid = false;
        imported = false;
        scroll = 0f;
        preview = ProjectModel.decode(minecraft.keyboardHandler.getClipboard());
        JsonObject d = preview.getAsJsonObject("data");
        var next = new ArrayList<String>();
        next.add(ToolStore.str(preview, "name"));
        for (JsonElement e : d.getAsJsonArray("materials")) {
            JsonObject r = e.getAsJsonObject();
            String id = ToolStore.str(r, "item");
            boolean known = BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).isPresent();
            // Any material whose id isn't a registered item marks the whole preview invalid, which
            // disables import; the row stays listed with an unavailable tag.
            invalid |= !known;
            next.add(ToolStore.integer(r, "target") + " × " + id + (known ? "" : " [unavailable]"));
        }
        for (JsonElement e : d.getAsJsonArray("stages")) {
            JsonObject r = e.getAsJsonObject();
            next.add("Stage: " + ToolStore.str(r, "label") + " | " + ToolStore.str(r, "role"));
        }
        String measure = ToolStore.str(d, "measurement");
        if (!measure.isEmpty()) {
            next.add(measure);
        }
        var wrapped = new ArrayList<String>();
        for (String line : next) {
            // Wraps each line to w − 60 at size 8: shrinks end one char at a time until the prefix
            // fits, forces at least one code point, steps back off a split surrogate pair, then
            // prefers breaking at the last space at or before end; the rest is left-stripped and
            // wrapped again.
            while (!line.isEmpty()) {
                int end = line.length();
                while (end > 0 && GoonFont.width(line.substring(0, end), 8, GoonFont.Weight.REGULAR) > w - 60) {
                    end--;
                }
                if (end == 0) {
                    end = line.offsetByCodePoints(0, 1);
                }
                if (Character.isHighSurrogate(line.charAt(end - 1))) {
                    end--;
                }
                if (end < line.length()) {
                    int space = line.lastIndexOf(' ', end);
                    if (space > 0) {
                        end = space;
                    }
                }
                wrapped.add(line.substring(0, end));
                line = line.substring(end).stripLeading();
            }
        }
        rows = List.copyOf(wrapped);
        status = invalid ? "Unavailable item IDs. Import disabled." : "Review first. Import creates a new project with stage ticks reset.";
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mx, int my) {
        text(g, "Codes include typed project names, roles, stage text, targets and measurement summary.", x + 18, y + 53, 8, 0xffd4d2dc);
        text(g, "No automatic chat, server sync or world identity. Share only the text you want friends to receive.", x + 18, y + 70, 8, 0xffd4d2dc);
        button(g, "copy", "Copy project code", x + 18, y + 95, 190, mx, my, outgoing != null, () -> {
            minecraft.keyboardHandler.setClipboard(ProjectModel.encode(outgoing));
            status = "Project code copied. Send it in your own message.";
        });
        button(g, "paste", "Paste preview", x + 220, y + 95, 190, mx, my, true, this::paste);
        button(g, "import", imported ? "Imported" : "Import new project", x + 422, y + 95, 220, mx, my, preview != null && !invalid && !imported && store.writable() && snapshot(store).size() < 32, () -> {
            // Re-checks the same conditions at click time, since the enabled flag was computed
            // when the frame was drawn.
            if (preview == null || invalid || imported || !store.writable() || snapshot(store).size() >= 32) return;
            // ProjectModel.fresh builds a new project from the preview given the existing
            // projects; if the save fails, the store's error is shown and imported stays false, so
            // the import can be retried.
            JsonObject copy = ProjectModel.fresh(preview, snapshot(store));
            if (store.save(copy)) {
                imported = true;
                status = "Imported " + ToolStore.str(copy, "name") + ". Reopen the board to select it.";
            } else {
                status = store.error();
            }
        });
        // Rows are 23 units apart in a 225-unit window; rowVisible skips those outside it.
        beginList(g, x + 18, y + 139, w - 36, 225, rows.size(), 23);
        for (int i = 0; i < rows.size(); i++) {
            float yy = y + 139 + i * 23 - scroll;
            if (rowVisible(yy, 21)) {
                text(g, rows.get(i), x + 23, yy + 6, 8, 0xfff4f5f7);
            }
        }
        endList(g);
        if (preview == null) {
            text(g, "Copy a friend's complete code, then Paste preview.", x + 23, y + 150, 8, 0xffd4d2dc);
        }
    }
}
