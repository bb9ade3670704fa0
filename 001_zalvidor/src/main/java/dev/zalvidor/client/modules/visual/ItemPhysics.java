/*
 * Exposes static switches that the item rendering code can query: active while the module is
 * enabled, and tumble, which also requires the module to be active. State describes the per-item
 * values that rendering keeps: whether the item is on the ground, whether it is in liquid, and its
 * yaw.
 */
package dev.zalvidor.client.modules.visual;

import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;

/**
 * Makes on-ground dropped items settle instead of hovering and spinning forever. Cosmetic only.
 */
public final class ItemPhysics extends Module {
    /**
     * Set by the constructor; both static queries return false while it is null.
     */
    private static ItemPhysics instance;

    private final BooleanSetting tumble =
            add(new BooleanSetting("tumble", "Tumble while falling", true));

    public ItemPhysics() {
        super(
                "item_physics",
                "Item Physics",
                "Dropped items settle on the ground instead of hovering and spinning. Cosmetic only.",
                Category.VISUAL,
                false);
        instance = this;
    }

    public static boolean active() {
        return instance != null && instance.isEnabled();
    }

    public static boolean tumble() {
        return active() && instance.tumble.isOn();
    }

    /** Per-item physics render state. */
    public interface State {
        /**
         * Records all three values in one call; the three getters below return them.
         */
        void zalvidor$physics(boolean grounded, boolean liquid, float yaw);

        boolean zalvidor$grounded();

        boolean zalvidor$liquid();

        float zalvidor$yaw();
    }
}
