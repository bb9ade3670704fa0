/*
 * Gives read access to the death screen's private cause-of-death component through a
 * Mixin-generated getter.
 */
package dev.zalvidor.client.mixin;

import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(DeathScreen.class)
public interface DeathScreenAccessor {
    @Accessor("causeOfDeath") Component zalvidor$getCauseOfDeath();
}
