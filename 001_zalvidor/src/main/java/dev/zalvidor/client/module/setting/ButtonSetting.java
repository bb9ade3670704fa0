package dev.zalvidor.client.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/** An action row in a module's settings. It stores no value, so nothing is saved or loaded for it. */
public class ButtonSetting extends Setting<Void> {
    private final String buttonLabel;
    private final Runnable action;

    public ButtonSetting(String id, String name, String buttonLabel, Runnable action) {
        super(id, name, null);
        this.buttonLabel = buttonLabel;
        this.action = action;
    }

    public String buttonLabel() {
        return buttonLabel;
    }

    public void press() {
        action.run();
    }

    /** JSON null, which Gson leaves out of the written file. */
    @Override
    public JsonElement toJson() {
        return JsonNull.INSTANCE;
    }

    /** Whatever sits under a button's id is ignored. */
    @Override
    public void fromJson(JsonElement json) {
    }
}
