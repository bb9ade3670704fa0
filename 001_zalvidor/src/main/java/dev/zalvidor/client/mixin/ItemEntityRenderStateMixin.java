package dev.zalvidor.client.mixin;

import dev.zalvidor.client.modules.visual.ItemPhysics;

import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores the item physics contact state and yaw beside the normal item render state.
 */
@Mixin(ItemEntityRenderState.class)
public class ItemEntityRenderStateMixin implements ItemPhysics.State {
    /**
     * These read as false, false and 0 until zalvidor$physics is first called on this state.
     */
    @Unique private boolean zalvidor$grounded;
    @Unique private boolean zalvidor$liquid;
    @Unique private float zalvidor$yaw;

    /**
     * All three values are written together and stay on the state until the next call; nothing
     * here resets them.
     */
    @Override
    public void zalvidor$physics(boolean grounded, boolean liquid, float yaw) {
        this.zalvidor$grounded = grounded; this.zalvidor$liquid = liquid; this.zalvidor$yaw = yaw;
    }
    @Override public boolean zalvidor$grounded() { return zalvidor$grounded; }
    @Override public boolean zalvidor$liquid() { return zalvidor$liquid; }
    @Override public float zalvidor$yaw() { return zalvidor$yaw; }
}
