/*
 * Keeps a log of up to 500 chat lines for the current world, each tagged with a source and a local
 * time. capture runs sync first, and sync clears the log when the client's level object changes or
 * the chat workspace is off. revision goes up on every change so readers know when to fetch the
 * copy from messages again. data and validate convert a message to and from JSON.
 */
package dev.zalvidor.client.tools;

import com.google.gson.JsonObject;

import dev.zalvidor.client.modules.utility.ChatWorkspace;

import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;

public final class ChatArchive {
    public record Message(long id, String text, String source, String time) { }

    private static final int MAX = 500;
    private static final int MAX_CHARS = 2048;
    private static final ArrayDeque<Message> messages = new ArrayDeque<>();
    private static long id;
    private static long revision;
    private static Object level;

    private ChatArchive() { }

    public static void sync(Minecraft mc) {
        // Compares by identity, so any new level object (a reconnect or a dimension change)
        // empties the log.
        if (level != mc.level || !ChatWorkspace.active()) {
            if (!messages.isEmpty()) clear();
            level = mc.level;
        }
    }
    public static void clear() { messages.clear(); revision++; }
    public static long revision() { return revision; }
    public static List<Message> messages() { return List.copyOf(messages); }

    public static void capture(String text, GuiMessageSource source) {
        Minecraft mc = Minecraft.getInstance();
        sync(mc);
        if (!ChatWorkspace.active() || mc.level == null || mc.player == null
                || text == null || text.isBlank()) return;
        // Cuts to 2048 chars, stepping back one if the cut would split a surrogate pair; validate
        // allows 32 extra chars for the trim marker added below.
        boolean trimmed = text.length() > MAX_CHARS;
        if (trimmed) {
            int end = MAX_CHARS;
            if (Character.isHighSurrogate(text.charAt(end - 1))) end--;
            text = text.substring(0, end);
        }
        // Control characters become spaces, tabs included, so each entry stays on one line.
        String value = text.replaceAll("[\\p{Cntrl}&&[^\\t]]", " ").replace('\t', ' ');
        if (trimmed) value += " … [message trimmed]";
        // Drops the oldest entry at 500, so the deque works as a ring buffer; ids keep rising and
        // are never reused.
        if (messages.size() == MAX) messages.removeFirst();
        messages.addLast(new Message(++id, value, source == GuiMessageSource.PLAYER ? "Player" :
                source == GuiMessageSource.SYSTEM_SERVER ? "Server" : "Client",
                LocalTime.now().withNano(0).toString()));
        revision++;
    }

    public static JsonObject data(Message m) {
        JsonObject d = new JsonObject();
        d.addProperty("text", m.text());
        d.addProperty("source", m.source());
        d.addProperty("time", m.time());
        return d;
    }

    public static void validate(JsonObject d) {
        ToolStore.keys(d, "text", "source", "time");
        ToolStore.text(ToolStore.str(d, "text"), MAX_CHARS + 32);
        if (!Set.of("Player", "Server", "Client").contains(ToolStore.str(d, "source")))
            throw new IllegalArgumentException("Invalid message source.");
        ToolStore.text(ToolStore.str(d, "time"), 16);
    }
}
