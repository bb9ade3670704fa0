package dev.zalvidor.client.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;

/** One choice out of a fixed list of named modes. */
public class ModeSetting extends Setting<String> {
    private final List<String> modes;

    public ModeSetting(String id, String name, String defaultValue, String... modes) {
        super(id, name, defaultValue);
        this.modes = List.of(modes);
    }

    /** The choices in the order given. */
    public List<String> modes() {
        return modes;
    }

    /** Null, or a name that is not one of the modes (compared exactly), is ignored. */
    @Override
    public void set(String value) {
        if (value != null && modes.contains(value)) super.set(value);
    }

    public boolean is(String mode) {
        return get().equals(mode);
    }

    /** Steps through the modes, wrapping at both ends: -1 from the first gives the last. */
    public void cycle(int direction) {
        int index = Math.max(0, modes.indexOf(get()));
        set(modes.get(Math.floorMod(index + direction, modes.size())));
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }

    /** A string that names no mode (one dropped in a later version) leaves the choice as it is. */
    @Override
    public void fromJson(JsonElement json) {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString())
            throw new IllegalArgumentException("Not a mode name for " + id() + ": " + json);
        set(json.getAsString());
    }
}
