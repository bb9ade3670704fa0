/*
 * Hooks ChatComponent at several points. Each arriving player, server or client message is
 * archived as plain text before anything changes it. addMessage's argument is rewritten to stack
 * repeats and add a timestamp, and its history cap of 100 is swapped for Better Chat's size. The
 * @Unique fields carry the previous raw message across addMessage calls. The history panel's fills
 * are reported to ChatFootprint, then drawn unchanged.
 */
package dev.zalvidor.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zalvidor.client.hud.ChatFootprint;
import dev.zalvidor.client.modules.utility.UtilityModules;
import dev.zalvidor.client.tools.ChatArchive;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The chat history as messages arrive: the archive of received chat, Better Chat's repeat stacking
 * and longer scrollback, Chat Timestamps; and the history panel's fills measured for the HUD layout.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    /**
     * messages and times are parallel lists; removing from both together keeps their indices
     * matched.
     */
    @Shadow @Final private List<Component> messages;
    @Shadow @Final private List<Long> times;

    /** The last message as it arrived, before any counter or timestamp, and how often it came in a row. */
    @Unique private Component zalvidor$lastRaw;
    @Unique private int zalvidor$repeats;

    @Inject(method = "addPlayerMessage", at = @At("HEAD"))
    private void zalvidor$archivePlayer(Component message, Object signature, Object tag, CallbackInfo ci) {
        // Archived at the start of the call, so the text carries no counter or timestamp, tagged
        // with where it came from.
        ChatArchive.capture(message.getString(), GuiMessageSource.PLAYER);
    }

    @Inject(method = "addServerSystemMessage", at = @At("HEAD"))
    private void zalvidor$archiveServer(Component message, CallbackInfo ci) {
        ChatArchive.capture(message.getString(), GuiMessageSource.SYSTEM_SERVER);
    }

    @Inject(method = "addClientSystemMessage", at = @At("HEAD"))
    private void zalvidor$archiveClient(Component message, CallbackInfo ci) {
        ChatArchive.capture(message.getString(), GuiMessageSource.SYSTEM_CLIENT);
    }

    /**
     * A line that reads the same as the one before replaces it with a counter, e.g. the third in a
     * row shows " (x3)"; the timestamp goes in front last, so it never stops two lines matching.
     */
    @ModifyVariable(method = "addMessage", at = @At("HEAD"), argsOnly = true)
    private Component zalvidor$decorate(Component message) {
        Component raw = message;
        // Repeats are compared by the plain text of raw messages, and messages must be non-empty
        // so a cleared chat loses nothing. With three "hi" in a row, the first sets the count to
        // 1, the second replaces it with count 2, and the third with count 3.
        if (UtilityModules.BetterChat.stacksRepeats() && zalvidor$lastRaw != null && !messages.isEmpty()
                && zalvidor$lastRaw.getString().equals(raw.getString())) {
            // removeFirst drops the previous line and its time, so the counted version takes that
            // line's place.
            messages.removeFirst();
            times.removeFirst();
            message = UtilityModules.BetterChat.withCount(raw, ++zalvidor$repeats);
        } else {
            // A different message, or any message while stacking is off, restarts the count at 1.
            zalvidor$repeats = 1;
        }
        // The undecorated message is kept, so the next comparison ignores counters and timestamps.
        zalvidor$lastRaw = raw;
        return UtilityModules.ChatTimestamps.decorate(message);
    }

    /** The scrollback cap: 100 in vanilla, Better Chat's history size instead. */
    @ModifyConstant(method = "addMessage", constant = @Constant(intValue = 100))
    private int zalvidor$historySize(int vanilla) {
        // Replaces the literal 100 in addMessage, so whatever historySize returns becomes the cap.
        return UtilityModules.BetterChat.historySize();
    }

    /** Every fill of the history panel is measured, then drawn as usual. */
    @WrapOperation(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"))
    private void zalvidor$footprint(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color,
            Operation<Void> original) {
        // Recorded with the same coordinates and colour just before the original fill runs.
        ChatFootprint.record(g, x0, y0, x1, y1, color);
        original.call(g, x0, y0, x1, y1, color);
    }
}
