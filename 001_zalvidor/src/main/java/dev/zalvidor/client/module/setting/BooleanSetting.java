package dev.zalvidor.client.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** An on/off switch. */
public class BooleanSetting extends Setting<Boolean> {
    public BooleanSetting(String id, String name, boolean defaultValue) {
        super(id, name, defaultValue);
    }

    public boolean isOn() {
        return get();
    }

    public void toggle() {
        set(!isOn());
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(isOn());
    }

    @Override
    public void fromJson(JsonElement json) {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isBoolean())
            throw new IllegalArgumentException("Not a switch value for " + id() + ": " + json);
        set(json.getAsBoolean());
    }
}
