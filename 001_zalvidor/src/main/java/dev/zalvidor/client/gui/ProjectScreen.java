/*
 * Edits a store of local projects, each with a list of material targets and a list of stages with
 * roles. The screen tracks the selected project by id and looks it up again from the store
 * snapshot on every frame. Each edit works on a deep copy, is checked by ProjectModel.validate
 * where rows are added, and is written back through ToolStore.save, which sets the status line.
 * Destructive clicks go through a two-step confirmation held in the armed field. Carried item
 * counts come from an inventory snapshot that is refreshed each tick.
 */
package dev.zalvidor.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.zalvidor.client.expedition.ExpeditionInventory;
import dev.zalvidor.client.gui.render.Shapes;
import dev.zalvidor.client.modules.world.AdventureTools;
import dev.zalvidor.client.tools.BuildMeasure;
import dev.zalvidor.client.tools.ChatArchive;
import dev.zalvidor.client.tools.ProjectModel;
import dev.zalvidor.client.tools.ToolStore;

import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ProjectScreen extends CompanionScreen {
    /**
     * Set only by the measure-taking constructor. When it is null, the live build-assistant
     * measurement is used instead.
     */
    private BuildMeasure suppliedMeasure;

    /**
     * Can return null when nothing was supplied and the assistant has no measurement. The attach
     * button checks this before enabling.
     */
    private BuildMeasure currentMeasure() {
        return suppliedMeasure != null ? suppliedMeasure : AdventureTools.BuildAssistant.measurement();
    }

    /**
     * The chained constructors run first, so a first project may already be selected before the
     * supplied measure is stored.
     */
    public ProjectScreen(Screen parent, BuildMeasure measure) {
        this(parent);
        suppliedMeasure = measure;
    }

    private final ToolStore store;
    /**
     * selected holds a project id, and name and entry are text-field buffers. armed records which
     * destructive action awaits a second click: a project id for delete, "material:<index>" for a
     * material row, or "checked" for bulk stage removal. Because one field holds all of these,
     * arming one action disarms the others.
     */
    private String selected = "", name = "", entry = "", armed = "";
    private boolean stages;
    /**
     * Starts as unavailable, so carried counts show N/A until the first tick captures the real
     * inventory.
     */
    private ExpeditionInventory.Snapshot stock = new ExpeditionInventory.Snapshot(false, Map.of());

    public ProjectScreen(Screen parent) {
        // Uses the projects.json store under the zalvidor config folder and passes
        // ProjectModel::validate to it.
        this(parent, new ToolStore(FabricLoader.getInstance().getConfigDir().resolve("zalvidor/projects.json"),
                ProjectModel::validate));
    }

    public ProjectScreen(Screen parent, ToolStore store) {
        super("Project board", parent);
        this.store = store;
        // Opens with the first stored project selected, if there is one. Otherwise current() stays
        // null and the import prompt is shown.
        if (!snapshot(store).isEmpty())
            select(snapshot(store).getFirst());
    }

    @Override
    public void tick() {
        // Refreshed every tick so the Carried counts follow the player's inventory while the
        // screen is open.
        stock = ExpeditionInventory.capture(minecraft);
    }

    private JsonObject current() {
        // Returns null when selected is empty or the id no longer exists, for example after a
        // delete or a reload.
        return snapshot(store).stream().filter(r -> ToolStore.str(r, "id").equals(selected)).findFirst().orElse(null);
    }

    private JsonObject editCurrent() {
        JsonObject r = current();
        // Edits go to this copy, so the row object returned by current() is left as it was if
        // validation throws or the save fails.
        return r == null ? null : r.deepCopy();
    }

    private void select(JsonObject r) {
        selected = ToolStore.str(r, "id");
        name = ToolStore.str(r, "name");
        // Clearing entry, armed and scroll here means a half-typed row or a pending confirmation
        // never carries over to another project.
        entry = "";
        armed = "";
        scroll = 0;
    }

    private void save(JsonObject r) {
        if (store.save(r))
            status = "Saved on this device.";
        else
            status = store.error();
    }

    private void create() {
        // Picks the first free name: if "New project" and "New project 2" both exist, the loop
        // stops at "New project 3". The new project is selected only if it was actually saved.
        String n = "New project";
        var names = snapshot(store).stream().map(r -> ToolStore.str(r, "name")).toList();
        for (int i = 2; names.contains(n); i++)
            n = "New project " + i;
        JsonObject r = ToolStore.entry(n, ProjectModel.empty());
        if (store.save(r))
            select(r);
        else
            status = store.error();
    }

    private void add() {
        JsonObject r = editCurrent();
        if (r == null)
            return;
        JsonObject data = r.getAsJsonObject("data");
        if (!stages) {
            // Expects exactly two whitespace-separated tokens, such as "minecraft:stone 128"
            // giving item minecraft:stone and target 128. Bad input throws
            // IllegalArgumentException with a hint as its message.
            String[] p = entry.strip().split("\\s+");
            if (p.length != 2)
                throw new IllegalArgumentException("Use minecraft:stone 128.");
            Identifier id = Identifier.tryParse(p[0]);
            // Rejects ids that fail to parse or are missing from the client's item registry.
            if (id == null || BuiltInRegistries.ITEM.getOptional(id).isEmpty())
                throw new IllegalArgumentException("This item is unavailable in your client.");
            int target;
            try {
                target = Integer.parseInt(p[1]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Use a whole-number item target.");
            }
            JsonObject row = new JsonObject();
            row.addProperty("item", id.toString());
            row.addProperty("target", target);
            JsonArray rows = data.getAsJsonArray("materials");
            // A row with the same item id is replaced in place, keeping its position, so
            // re-entering an item updates its target instead of adding a duplicate.
            boolean replaced = false;
            for (int i = 0; i < rows.size(); i++)
                if (ToolStore.str(rows.get(i).getAsJsonObject(), "item").equals(id.toString())) {
                    rows.set(i, row);
                    replaced = true;
                    break;
                }
            if (!replaced)
                rows.add(row);
        } else {
            // Limit -1 keeps trailing empty pieces, so "Dig|" splits into two parts and is treated
            // as having a role. "a|b|c" has three parts and is rejected.
            String[] p = entry.split("\\|", -1);
            if (p.length > 2)
                throw new IllegalArgumentException("Use Stage title | role (optional).");
            JsonObject row = new JsonObject();
            row.addProperty("label", ToolStore.text(p[0], 96));
            // With no '|', "Build walls" gives label "Build walls" and role "Unassigned". New
            // stages always start unchecked.
            row.addProperty("role", p.length == 2 ? ToolStore.text(p[1], 32) : "Unassigned");
            row.addProperty("done", false);
            data.getAsJsonArray("stages").add(row);
        }
        // Runs on the edited copy before saving, so the store only receives data that has passed
        // the model check.
        ProjectModel.validate(data);
        if (store.save(r)) {
            // The entry is cleared only on a successful save, so failed input stays in the field.
            entry = "";
            status = "Saved row. Existing material IDs update their target.";
        } else
            status = store.error();
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mx, int my) {
        text(g, "Local plans for friends: material targets, manual stages and roles. Changes save on each action.",
                x + 18, y + 53, 8, 0xffd4d2dc);
        // Creating is allowed only while the store is writable and holds fewer than 32 projects.
        button(g, "new", "New project", x + 18, y + 74, 168, mx, my, store.writable() && snapshot(store).size() < 32,
                this::create);
        List<JsonObject> projects = snapshot(store);
        // The side column lists at most 8 projects. The browse button below turns on only when
        // there are more, and its picker feeds back through select.
        int shown = Math.min(8, projects.size());
        for (int i = 0; i < shown; i++) {
            JsonObject r = projects.get(i);
            button(g, "project:" + ToolStore.str(r, "id"),
                    (selected.equals(ToolStore.str(r, "id")) ? "• " : "") + ToolStore.str(r, "name"), x + 18,
                    y + 107 + i * 29, 168, mx, my, true, () -> select(r));
        }
        button(g, "browse", "All saved projects", x + 18, y + 343, 168, mx, my, projects.size() > 8,
                () -> minecraft.gui.setScreen(new ProjectPickerScreen(this, store, this::select)));
        Shapes.rect(g, x + 197, y + 72, x + 197.5f, y + 377, 0xff26272b);

        JsonObject r = current();
        // With no current project, only the import entry is drawn. A null project is passed to the
        // exchange screen, and the method returns early.
        if (r == null) {
            text(g, "Create a project or import a friend's code.", x + 215, y + 86, 9, 0xfff4f5f7);
            button(g, "exchange", "Import project", x + 215, y + 120, 200, mx, my, true,
                    () -> minecraft.gui.setScreen(new ProjectExchangeScreen(this, store, null)));
            return;
        }
        input(g, "name", "Project name", x + 215, y + 74, 260, mx, my, 48, () -> name, s -> name = s);
        // Saves the name buffer cut down through ToolStore.text to 48, working on a fresh copy.
        button(g, "rename", "Rename", x + 483, y + 74, 72, mx, my, store.writable(), () -> {
            JsonObject edit = editCurrent();
            edit.addProperty("name", ToolStore.text(name, 48));
            save(edit);
        });
        button(g, "delete", armed.equals(selected) ? "Confirm" : "Delete", x + 563, y + 74, 79, mx, my,
                store.writable(), () -> {
                    // The first click only arms with this project's id, and the label turns to
                    // Confirm. The second click removes the project, clears the selection and
                    // falls back to the first remaining project.
                    if (!armed.equals(selected)) {
                        armed = selected;
                        status = "Click Confirm to delete this project.";
                    } else if (store.remove(selected)) {
                        selected = "";
                        if (!snapshot(store).isEmpty())
                            select(snapshot(store).getFirst());
                        status = "Deleted project.";
                    } else
                        status = store.error();
                });
        button(g, "mode:materials", !stages ? "• Materials" : "Materials", x + 215, y + 107, 130, mx, my, true, () -> {
            // Scroll is reset because the materials and stages lists have different lengths.
            stages = false;
            scroll = 0;
        });
        button(g, "mode:stages", stages ? "• Stages / roles" : "Stages / roles", x + 353, y + 107, 130, mx, my, true,
                () -> {
                    stages = true;
                    scroll = 0;
                });
        button(g, "exchange", "Share / import", x + 491, y + 107, 151, mx, my, true,
                () -> minecraft.gui.setScreen(new ProjectExchangeScreen(this, store, current())));
        input(g, "entry", stages ? "Stage title | role (optional)" : "minecraft:stone 128", x + 215, y + 140, 344, mx,
                my, 130, () -> entry, s -> entry = s);
        button(g, "add", stages ? "Add stage" : "Set target", x + 567, y + 140, 75, mx, my, store.writable(), this::add);

        JsonObject data = r.getAsJsonObject("data");
        JsonArray rows = data.getAsJsonArray(stages ? "stages" : "materials");
        beginList(g, x + 215, y + 177, 427, 143, rows.size(), 46);
        for (int i = 0; i < rows.size(); i++) {
            // at copies i so that each row's lambdas act on their own index.
            int at = i;
            JsonObject row = rows.get(i).getAsJsonObject();
            float yy = y + 177 + i * 46 - scroll;
            if (rowVisible(yy, 42)) {
                String label = stages ? (ToolStore.bool(row, "done") ? "✓ " : "○ ") + ToolStore.str(row, "label")
                        : ToolStore.str(row, "item");
                // Opens the row's full text in the message detail screen by wrapping it in a
                // ChatArchive.Message.
                button(g, "detail:" + i, label, x + 215, yy, 335, mx, my, true,
                        () -> minecraft.gui.setScreen(new MessageDetailScreen(this,
                                new ChatArchive.Message(0, stages
                                        ? ToolStore.str(row, "label") + " | Role: " + ToolStore.str(row, "role")
                                        : ToolStore.str(row, "item") + " | Target: "
                                                + ToolStore.integer(row, "target"),
                                        "Project", ""),
                                "Project row")));
                // Shows the carried count from the latest inventory snapshot, or N/A while it is
                // unavailable, against the row's target.
                String sub = stages ? "Role: " + ToolStore.str(row, "role")
                        : "Carried: " + (stock.available() ? stock.count(ToolStore.str(row, "item")) : "N/A") + " / "
                                + ToolStore.integer(row, "target");
                text(g, fit(sub, 335), x + 219, yy + 21, 8, 0xffd4d2dc);
                button(g, "row:" + i, stages ? "Check" : "Remove", x + 561, yy + 5, 81, mx, my, store.writable(), () -> {
                    JsonObject edit = editCurrent();
                    JsonArray items = edit.getAsJsonObject("data").getAsJsonArray(stages ? "stages" : "materials");
                    // A stage toggles its done flag and saves at once. A material needs two clicks
                    // on the same index before it is removed.
                    if (stages)
                        items.get(at).getAsJsonObject().addProperty("done",
                                !ToolStore.bool(items.get(at).getAsJsonObject(), "done"));
                    else {
                        String key = "material:" + at;
                        if (!armed.equals(key)) {
                            armed = key;
                            status = "Click Remove again to confirm this material.";
                            return;
                        }
                        items.remove(at);
                        armed = "";
                    }
                    save(edit);
                });
            }
        }
        endList(g);
        String measurement = ToolStore.str(data, "measurement");
        text(g, fit(measurement.isEmpty() ? "No build measurement attached." : measurement, 427), x + 215, y + 330, 7.5f,
                0xffd4d2dc);
        button(g, "measure", suppliedMeasure != null ? "Attach saved measure" : "Attach current measure", x + 215,
                y + 347, 170, mx, my, store.writable() && currentMeasure() != null, () -> {
                    JsonObject edit = editCurrent();
                    edit.getAsJsonObject("data").addProperty("measurement", currentMeasure().summary());
                    save(edit);
                });
        button(g, "reread", "Re-read", x + 393, y + 347, 98, mx, my, true, () -> {
            // Reloads the store and copies its error text into the status line.
            store.reload();
            status = store.error();
        });
        button(g, "stage-delete", "Remove checked", x + 499, y + 347, 143, mx, my, stages && store.writable(), () -> {
            if (!armed.equals("checked")) {
                armed = "checked";
                status = "Click Remove checked again to delete completed stages.";
                return;
            }
            JsonObject edit = editCurrent();
            JsonArray items = edit.getAsJsonObject("data").getAsJsonArray("stages");
            // Walks backwards so removing an item does not shift the indices still to be visited.
            for (int index = items.size() - 1; index >= 0; index--)
                if (ToolStore.bool(items.get(index).getAsJsonObject(), "done"))
                    items.remove(index);
            save(edit);
            // Disarms after the save attempt whether or not it succeeded.
            armed = "";
        });
        // While the store is read-only, its error replaces the status on every frame, hiding other
        // messages.
        if (!store.writable())
            status = store.error();
    }
}
