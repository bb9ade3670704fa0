/*
 * Builds a sorted, immutable list of every key mapping in the game options plus every module
 * shortcut. It marks entries that share a physical key with another entry and, for modules,
 * records why their binding is blocked. Entries are first gathered as Pending records while a
 * per-key count is built in the same pass, and the shared flags are computed only after everything
 * is counted.
 */
package dev.zalvidor.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** A read-only snapshot of every key mapping and module shortcut. */
public final class ShortcutIndex {
    public record Entry(String id, Module module, String title, String scope,
            String keyLabel, boolean shared, String blocked) {}
    /**
     * Record equality on type and value lets a module's keyboard code and a keyboard key mapping
     * with the same number count as one key.
     */
    private record Key(InputConstants.Type type, int value) {}
    private record Pending(String id, Module module, String title, String scope,
            String label, Key key) {}

    private ShortcutIndex() {}

    public static List<Entry> collect(Minecraft mc) {
        ArrayList<Pending> pending = new ArrayList<>();
        Map<Key, Integer> counts = new HashMap<>();
        Set<KeyMapping> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        int ordinal = 0;
        for (KeyMapping mapping : mc.options.keyMappings) {
            // The identity set skips a mapping object that appears twice in the array; ordinal
            // advances only for new ones, so ids stay unique even when mapping names repeat.
            if (!seen.add(mapping)) continue;
            InputConstants.Key bound = KeyMappingHelper.getBoundKeyOf(mapping);
            Key key = mapping.isUnbound() ? null :
                    new Key(bound.getType(), bound.getValue());
            pending.add(new Pending("mapping:" + ordinal++ + ":" + mapping.getName(),
                    null, Component.translatable(mapping.getName()).getString(),
                    "Minecraft / mod key", mapping.getTranslatedKeyMessage().getString(), key));
            // Unbound mappings and unbound modules carry a null key and are never counted or
            // marked shared.
            if (key != null) counts.merge(key, 1, Integer::sum);
        }
        for (Module module : ModuleManager.all()) {
            int keyValue = ModuleBindings.key(module);
            Key key = keyValue < 0 ? null : new Key(InputConstants.Type.KEYBOARD, keyValue);
            pending.add(new Pending("module:" + module.id(), module, module.name(),
                    "Goon module toggle", ModuleBindings.label(module), key));
            if (key != null) counts.merge(key, 1, Integer::sum);
        }
        ArrayList<Entry> result = new ArrayList<>();
        for (Pending p : pending)
            result.add(new Entry(p.id(), p.module(), p.title(), p.scope(), p.label(),
                    p.key() != null && counts.get(p.key()) > 1,
                    p.module() == null || p.key() == null ? ""
                            : ModuleBindings.conflict(mc, p.module(), p.key().value())));
        // Entries with equal titles are ordered by id, so the order is deterministic.
        result.sort(Comparator.comparing(Entry::title, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(Entry::id));
        return List.copyOf(result);
    }
}
