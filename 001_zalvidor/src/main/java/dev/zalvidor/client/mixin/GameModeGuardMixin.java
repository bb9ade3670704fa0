package dev.zalvidor.client.mixin;

import dev.zalvidor.client.modules.inventory.ItemGuard;
import dev.zalvidor.client.modules.inventory.ToolSaver;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The local player's actions that Item Guard and Tool Saver can cancel: container clicks that would
 * drop an item, mining, and melee attacks. Each is cancelled at HEAD, before anything is sent.
 */
@Mixin(MultiPlayerGameMode.class)
public abstract class GameModeGuardMixin {
    @Inject(method = "handleContainerInput", at = @At("HEAD"), cancellable = true)
    private void zalvidor$guardContainerDrop(int containerId, int slotId, int button, ContainerInput input,
            Player player, CallbackInfo ci) {
        if (ItemGuard.blockContainerDrop(containerId, slotId, input, player)) ci.cancel();
    }

    /** Starting and continuing to mine are both mining; false means the block was not hit. */
    @Inject(method = {"startDestroyBlock", "continueDestroyBlock"}, at = @At("HEAD"), cancellable = true)
    private void zalvidor$saveToolMining(BlockPos pos, Direction face, CallbackInfoReturnable<Boolean> cir) {
        if (ToolSaver.blockAction(Minecraft.getInstance().player, true)) cir.setReturnValue(false);
    }

    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void zalvidor$saveToolMelee(Player player, Entity target, CallbackInfo ci) {
        if (ToolSaver.blockAction(player, false)) ci.cancel();
    }
}
