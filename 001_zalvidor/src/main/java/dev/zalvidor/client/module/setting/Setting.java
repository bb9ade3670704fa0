package dev.zalvidor.client.module.setting;

import com.google.gson.JsonElement;

/**
 * One stored option of a module. The id is the key under the module's "settings" object in
 * modules.json, setups and HUD cards; the name is what menus show.
 */
public abstract class Setting<T> {
    private final String id;
    private final String name;
    private final T defaultValue;
    private T value;

    protected Setting(String id, String name, T defaultValue) {
        this.id = id;
        this.name = name;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public T get() {
        return value;
    }

    /** A null value is ignored and the current one is kept. Kinds narrow what else they accept. */
    public void set(T value) {
        if (value != null) this.value = value;
    }

    /** Goes through set, so a kind's own rules apply to the default too. */
    public void reset() {
        set(defaultValue);
    }

    /** The stored form of the current value. */
    public abstract JsonElement toJson();

    /**
     * Reads a stored value through set. A value of the wrong JSON shape throws, which the loaders
     * catch and report.
     */
    public abstract void fromJson(JsonElement json);
}
