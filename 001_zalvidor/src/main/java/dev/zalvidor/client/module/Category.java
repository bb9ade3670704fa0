package dev.zalvidor.client.module;

/** Module groups. The declaration order is the ClickGUI's tab order after "All". */
public enum Category {
    HUD("HUD"),
    COMBAT("Combat"),
    VISUAL("Visual"),
    INVENTORY("Inventory"),
    WORLD("World"),
    UTILITY("Utility");

    private final String displayName;

    Category(String displayName) {
        this.displayName = displayName;
    }

    /** The tab label. */
    public String displayName() {
        return displayName;
    }
}
