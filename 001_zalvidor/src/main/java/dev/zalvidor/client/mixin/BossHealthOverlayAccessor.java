/*
 * Exposes the boss health overlay's private events map, keyed by UUID, through a getter that Mixin
 * generates on the overlay.
 */
package dev.zalvidor.client.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BossHealthOverlay.class)
public interface BossHealthOverlayAccessor {
    @Accessor("events") Map<UUID, LerpingBossEvent> zalvidor$getEvents();
}
