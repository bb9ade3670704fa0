/*
 * Taps several client packet handlers and passes their packets, or values taken from them, to
 * ContainerBookmarks, ServerWatch, TotemAlerts and PickupNotifier. Most hooks sit at TAIL, so they
 * run after vanilla has applied the packet. The pickup hook is placed earlier, right after the
 * thread check.
 */
package dev.zalvidor.client.mixin;

import dev.zalvidor.client.modules.inventory.PickupNotifier;
import dev.zalvidor.client.modules.utility.ServerWatch;
import dev.zalvidor.client.modules.utility.TotemAlerts;
import dev.zalvidor.client.tracker.ContainerBookmarks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Forwards received packets to the trackers and modules that watch them. */
@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {
    /**
     * The whole open-screen packet is passed along, while the content and slot hooks below pass
     * only the container id and the slot index.
     */
    @Inject(method = "handleOpenScreen", at = @At("TAIL"))
    private void zalvidor$containerOpen(ClientboundOpenScreenPacket packet, CallbackInfo ci) {
        ContainerBookmarks.opened(Minecraft.getInstance(), packet);
    }

    @Inject(method = "handleContainerContent", at = @At("TAIL"))
    private void zalvidor$containerContents(ClientboundContainerSetContentPacket packet,
            CallbackInfo ci) {
        ContainerBookmarks.contents(Minecraft.getInstance(), packet.containerId());
    }

    @Inject(method = "handleContainerSetSlot", at = @At("TAIL"))
    private void zalvidor$containerSlot(ClientboundContainerSetSlotPacket packet,
            CallbackInfo ci) {
        ContainerBookmarks.slot(Minecraft.getInstance(), packet.getContainerId(), packet.getSlot());
    }

    /** Notifies ServerWatch of each time update from the server. */
    @Inject(method = "handleSetTime", at = @At("TAIL"))
    private void zalvidor$watchClock(ClientboundSetTimePacket packet, CallbackInfo ci) {
        // No packet data is passed; only the arrival of a time update is reported.
        ServerWatch.clockUpdate();
    }

    @Inject(method = "handleEntityEvent", at = @At("TAIL"))
    private void zalvidor$totemAlert(ClientboundEntityEventPacket packet, CallbackInfo ci) {
        // Every entity event packet is forwarded; any filtering by event type is left to
        // TotemAlerts.
        TotemAlerts.onEvent(packet);
    }

    /** Runs on the main thread, before the pickup itself is handled. */
    @Inject(method = "handleTakeItemEntity", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/network/PacketProcessor;)V",
            shift = At.Shift.AFTER))
    private void zalvidor$onPickup(ClientboundTakeItemEntityPacket packet, CallbackInfo ci) {
        // Only the raw item entity id, collecting entity id and amount are passed; the packet's
        // own handling continues after this call.
        PickupNotifier.onTakeItem(packet.getItemId(), packet.getPlayerId(), packet.getAmount());
    }
}
