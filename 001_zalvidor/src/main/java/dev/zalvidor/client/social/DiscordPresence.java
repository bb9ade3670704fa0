/*
 * Keeps a Discord desktop Rich Presence activity in step with the latest requested state over
 * local IPC. Callers only set the volatile wanted activity, and a single daemon worker thread runs
 * pump every three seconds. Pump connects, sends the handshake, times out stalled handshakes and
 * sends SET_ACTIVITY only when the activity differs from the last one sent. Each connection gets
 * its own daemon reader thread that answers pings, marks the connection ready and clears it from
 * CONNECTION on any error, so the next pump reconnects. Both the Windows named pipe and the Unix
 * domain socket carry frames with a little-endian opcode and length header.
 */
package dev.zalvidor.client.social;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Discord Rich Presence over the local Discord desktop IPC pipe or socket.
 * The client only sends activity commands for the configured Application ID.
 */
public final class DiscordPresence {

    /**
     * Record equality compares state and timer, so pump resends only when one of them changed.
     */
    private record Activity(String state, boolean timer) {}
    /**
     * readFully blocks until the whole array is filled or throws, and write sends every byte, so
     * callers can treat each frame as one unit.
     */
    private interface Transport extends Closeable {
        void readFully(byte[] bytes) throws IOException;
        void write(byte[] bytes) throws IOException;
    }

    /**
     * One thread runs pump, reconnect and stop tasks in turn, so the plain fields retryAt, sent
     * and connectedAt are only touched by these tasks and need no locking; being a daemon, it does
     * not keep the JVM alive.
     */
    private static final ScheduledExecutorService WORKER =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "Goon Discord presence");
                t.setDaemon(true); return t;
            });
    /**
     * Epoch seconds taken once at class load, so the elapsed timer keeps counting from the same
     * start across updates and reconnects.
     */
    private static final long START = System.currentTimeMillis() / 1000L;

    /**
     * Null means presence off; caller threads write it and the worker reads it once per tick.
     */
    private static volatile Activity wanted;
    private static volatile String status = "Off", applicationId = "", lastFailure = "";
    private static final System.Logger LOG = System.getLogger("Goon Discord");
    private static final AtomicReference<Connection> CONNECTION = new AtomicReference<>();
    /**
     * These are read and written only on the worker thread; retryAt is in System.nanoTime units.
     */
    private static long retryAt; private static Activity sent; private static long connectedAt;

    private DiscordPresence() {}

    public static void init() {
        // A missing resource or read error leaves applicationId empty, which pump then reports as
        // not configured.
        try (InputStream in = DiscordPresence.class.getResourceAsStream("/goon-discord.properties")) {
            if (in != null) {
                Properties p = new Properties(); p.load(in); applicationId = p.getProperty("application_id", "").trim();
            }
        } catch (IOException ignored) {}
        // With a fixed delay, each run starts three seconds after the previous one finishes, so a
        // slow connect attempt does not make runs pile up.
        WORKER.scheduleWithFixedDelay(DiscordPresence::pump, 0, 3, TimeUnit.SECONDS);
    }

    public static void update(boolean enabled, String state, boolean timer) {
        // Only records the request; the next pump applies it, up to about three seconds later.
        wanted = enabled ? new Activity(state, timer) : null;
    }

    public static String status(){return status;} public static String applicationId(){return applicationId;}
    public static String lastFailure(){return lastFailure;}

    public static void reconnect() {
        // Runs on the worker so it cannot race pump; resetting retryAt lets the next pump connect
        // at once instead of waiting out the 15 second back-off, and drop(false) closes without
        // sending a clearing command.
        if (!WORKER.isShutdown()) WORKER.execute(() -> { drop(false); retryAt = 0; lastFailure = ""; setStatus(wanted == null ? "Off" : "Looking for Discord desktop…"); });
    }

    private static void setStatus(String next) {
        // Logs only on a change, so ticks that repeat the same status do not flood the log.
        if (!next.equals(status)) { status = next; LOG.log(System.Logger.Level.INFO, next); }
    }

    public static void stop() {
        // wanted is cleared first so a pump that runs before this queued task also drops the
        // connection; after shutdown, reconnect queues nothing.
        wanted = null; WORKER.execute(() -> { drop(true); setStatus("Off"); WORKER.shutdown(); });
    }

    private static void pump() {
        try {
            Activity next = wanted;
            if (next == null) { drop(true); setStatus("Off"); return; }
            // Needs 17 to 20 decimal digits; the empty default fails and no connection is
            // attempted.
            if (!applicationId.matches("[0-9]{17,20}")) {
                setStatus("Application ID not configured"); drop(false); return;
            }
            long now = System.nanoTime();
            if (CONNECTION.get() == null) {
                if (now < retryAt) return;
                // retryAt is set before connecting, so a failed attempt at time 0 makes the ticks
                // at about 3, 6, 9 and 12 seconds return early, and the next try comes at about 15
                // seconds.
                retryAt = now + TimeUnit.SECONDS.toNanos(15); setStatus("Looking for Discord desktop…");
                // Resetting sent makes the current activity go out again once the new connection
                // is ready.
                Connection c = connect(); CONNECTION.set(c); connectedAt = now; sent = null;
                JsonObject hello = new JsonObject(); hello.addProperty("v", 1); hello.addProperty("client_id", applicationId);
                c.send(0, hello.toString().getBytes(StandardCharsets.UTF_8));
                // The reader thread for this connection stops looping once it is no longer the
                // current connection.
                Thread reader = new Thread(() -> read(c), "Goon Discord replies");
                reader.setDaemon(true); reader.start();
            }
            Connection c = CONNECTION.get();
            // Give up on a connection that has not received READY within 12 seconds.
            if (c != null && !c.ready && now - connectedAt > TimeUnit.SECONDS.toNanos(12)) {
                // Checked only on pump ticks, so the real cutoff lands between 12 and about 15
                // seconds after connecting.
                lastFailure = "Discord handshake timed out"; setStatus("Discord did not accept the connection"); drop(false); return;
            }
            // ready is set by the reader thread on READY, so no command is sent before the
            // handshake is acknowledged.
            if (c != null && c.ready && !next.equals(sent)) {
                setStatus("Updating presence…"); c.send(1, command(next)); sent = next;
            }
        } catch (IOException | RuntimeException e) {
            // A failed connect ends here too; retryAt is left as set, so the next attempt still
            // waits out the 15 second back-off.
            lastFailure = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage(); drop(false);
            setStatus("Discord desktop unavailable; retrying automatically");
        }
    }

    private static byte[] command(Activity activity) {
        JsonObject args = new JsonObject(); args.addProperty("pid", ProcessHandle.current().pid());
        // A null activity serializes as JSON null, which drop uses to clear the shown presence.
        if (activity == null) args.add("activity", JsonNull.INSTANCE);
        else {
            JsonObject a = new JsonObject(); a.addProperty("type", 0);
            a.addProperty("details", "Goon Client · Minecraft 26.3"); a.addProperty("state", activity.state);
            // Timestamps are added only when timer is true, and always from START.
            if (activity.timer) { JsonObject ts = new JsonObject(); ts.addProperty("start", START); a.add("timestamps", ts); }
            args.add("activity", a);
        }
        JsonObject request = new JsonObject(); request.addProperty("cmd", "SET_ACTIVITY"); request.add("args", args);
        request.addProperty("nonce", UUID.randomUUID().toString());
        return request.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void read(Connection c) {
        try {
            // The condition is checked only between frames, so a replaced connection's reader ends
            // on its next read failing after the transport is closed.
            while (CONNECTION.get() == c) {
                byte[] headBytes = new byte[8]; c.transport.readFully(headBytes);
                ByteBuffer head = ByteBuffer.wrap(headBytes).order(ByteOrder.LITTLE_ENDIAN);
                // The header holds two little-endian ints, opcode then length; bytes 01 00 00 00
                // 10 00 00 00 give opcode 1 and a 16-byte payload.
                int opcode = head.getInt(), length = head.getInt();
                // Capping the length at 65536 bytes bounds the payload allocation.
                if (length < 0 || length > 64 * 1024) throw new IOException("Invalid Discord frame");
                byte[] payload = new byte[length]; c.transport.readFully(payload);
                // Opcode 3 payloads are echoed back as opcode 4 through the synchronized send,
                // opcode 2 ends the connection, and anything other than 1 is skipped.
                if (opcode == 3) { c.send(4, payload); continue; } if (opcode == 2) throw new EOFException(); if (opcode != 1) continue;
                JsonObject event = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
                // A missing or null evt becomes an empty string, which falls through to the cmd
                // check.
                String evt = event.has("evt") && !event.get("evt").isJsonNull() ? event.get("evt").getAsString() : "";
                if ("READY".equals(evt)) {
                    lastFailure = "";
                    c.ready = true;
                    // Status is set only while c is still current, so a stale reader cannot
                    // overwrite a newer connection's status.
                    if (CONNECTION.get()==c) setStatus("Discord connected");
                }
                else if ("ERROR".equals(evt)) {
                    if (event.has("data") && event.get("data").isJsonObject()) {
                        JsonObject data = event.getAsJsonObject("data");
                        lastFailure = "Discord RPC error " + (data.has("code") ? data.get("code").getAsString() : "unknown");
                    }
                    if (CONNECTION.get() == c) setStatus("Discord rejected presence. Check the application's settings.");
                    // Throwing sends control to the catch below, which clears and closes this
                    // connection.
                    throw new IOException("Discord rejected command");
                }
                else if (event.has("cmd") && "SET_ACTIVITY".equals(event.get("cmd").getAsString()) && CONNECTION.get()==c) setStatus("Presence active");
            }
        } catch (IOException | RuntimeException ignored) {
            // compareAndSet clears only if c is still current, so an old reader cannot drop a
            // newer connection; a "Discord rejected" status is kept rather than replaced.
            if (CONNECTION.compareAndSet(c, null) && wanted != null && !status.startsWith("Discord rejected"))
                setStatus("Discord disconnected; reconnecting…");
            try { c.transport.close(); } catch (IOException ignored2) {}
        }
    }

    private static void drop(boolean clear) {
        // Resetting sent means the next connection resends the activity.
        Connection c = CONNECTION.getAndSet(null); sent = null;
        if (c != null) {
            // The clearing command goes out only after READY; its failure is ignored because the
            // transport is closed next anyway.
            try { if (clear && c.ready) c.send(1, command(null)); } catch (IOException ignored) {}
            try { c.transport.close(); } catch (IOException ignored) {}
        }
    }

    private static Connection connect() throws IOException {
        if (System.getProperty("os.name").toLowerCase(Locale.ROOT).startsWith("windows")) {
            // Tries pipe indices 0 to 9 and returns the first that opens; only the last error is
            // reported.
            IOException last = null; for (int n = 0; n < 10; n++) {
                try { return new Connection(Pipe.open(n)); } catch (IOException e) { last = e; }
            }
            throw new IOException("No Discord desktop pipe found" + (last == null ? "" : "; " + last.getMessage()));
        }
        // A LinkedHashSet keeps the variables' order and drops repeats, so TMP and TEMP naming the
        // same directory are tried once, and /tmp goes last unless a variable already named it.
        LinkedHashSet<String> roots = new LinkedHashSet<>();
        for (String key : new String[]{"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
            String value = System.getenv(key); if (value != null && !value.isBlank()) roots.add(value);
        }
        roots.add("/tmp");
        for (String root : roots) for (int n = 0; n < 10; n++) {
            SocketChannel channel = null;
            try {
                channel = SocketChannel.open(StandardProtocolFamily.UNIX);
                // Each root is tried with discord-ipc-0 through discord-ipc-9, and a channel that
                // fails to connect is closed before the next try.
                channel.connect(UnixDomainSocketAddress.of(Path.of(root, "discord-ipc-" + n)));
                return new Connection(new Unix(channel));
            } catch (IOException ignored) { if (channel != null) try { channel.close(); } catch (IOException ignored2) {} }
        }
        throw new IOException("Discord desktop not found");
    }

    private static final class Pipe implements Transport {
        /**
         * The closed flag lets drop and the reader thread both call close while the handle is
         * released only once.
         */
        private final WinNT.HANDLE handle; private final AtomicBoolean closed = new AtomicBoolean();
        private Pipe(WinNT.HANDLE handle) { this.handle = handle; }
        static Pipe open(int index) throws IOException {
            WinNT.HANDLE handle = Kernel32.INSTANCE.CreateFile("\\\\?\\pipe\\discord-ipc-" + index,
                    WinNT.GENERIC_READ | WinNT.GENERIC_WRITE, 0, null, WinNT.OPEN_EXISTING,
                    0, null);
            // The message includes GetLastError, which pump copies into lastFailure.
            if (handle == null || WinBase.INVALID_HANDLE_VALUE.equals(handle)) throw error("open");
            return new Pipe(handle);
        }
        private static IOException error(String operation) { return new IOException("Windows pipe " + operation + " failed (code " + Kernel32.INSTANCE.GetLastError() + ")"); }
        @Override public void readFully(byte[] bytes) throws IOException {
            int offset = 0; IntByReference available = new IntByReference(), read = new IntByReference();
            while (offset < bytes.length) {
                if (closed.get()) throw new EOFException("Discord pipe closed");
                // Polling with PeekNamedPipe instead of a blocking ReadFile lets the loop notice
                // closed between polls, which are 20 ms apart.
                if (!Kernel32.INSTANCE.PeekNamedPipe(handle, null, 0, null, available, null)) throw error("peek");
                // Interruption restores the flag and becomes an InterruptedIOException, which read
                // treats as a disconnect.
                if (available.getValue() <= 0) { try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); throw new InterruptedIOException(); } continue; }
                // Reads no more than is waiting and still needed; with 100 bytes waiting and 8
                // needed, 8 are read.
                byte[] chunk = new byte[Math.min(available.getValue(), bytes.length - offset)];
                boolean ok = Kernel32.INSTANCE.ReadFile(handle, chunk, chunk.length, read, null);
                // ERROR_MORE_DATA still delivers the bytes read so far; the rest
                // of the message is picked up by the next read.
                if (!ok && Kernel32.INSTANCE.GetLastError() != WinError.ERROR_MORE_DATA) throw error("read");
                // Zero bytes read is treated as the end of the pipe.
                if (read.getValue() <= 0) throw new EOFException("Discord pipe ended");
                System.arraycopy(chunk, 0, bytes, offset, read.getValue()); offset += read.getValue();
            }
        }
        @Override public void write(byte[] bytes) throws IOException {
            // Keep writing until the whole frame has been sent.
            IntByReference written = new IntByReference();
            for (int offset = 0; offset < bytes.length; ) {
                if (closed.get()) throw new EOFException("Discord pipe closed");
                // After a partial write, the rest is copied; with a 50-byte frame and 30 bytes
                // written, the next call sends bytes 30 to 49.
                byte[] chunk = offset == 0 ? bytes
                        : Arrays.copyOfRange(bytes, offset, bytes.length);
                if (!Kernel32.INSTANCE.WriteFile(handle, chunk, chunk.length, written, null))
                    throw error("write");
                if (written.getValue() <= 0)
                    throw new IOException("Discord pipe made no write progress");
                offset += written.getValue();
            }
        }
        @Override public void close() { if (closed.compareAndSet(false, true)) Kernel32.INSTANCE.CloseHandle(handle); }
    }
    private record Unix(SocketChannel channel) implements Transport {
        /**
         * A read result of -1 means the peer closed the socket.
         */
        @Override public void readFully(byte[] bytes) throws IOException { ByteBuffer b = ByteBuffer.wrap(bytes); while (b.hasRemaining()) { if (channel.read(b) < 0) throw new EOFException(); } }
        @Override public void write(byte[] bytes) throws IOException { ByteBuffer b = ByteBuffer.wrap(bytes); while (b.hasRemaining()) channel.write(b); }
        @Override public void close() throws IOException { channel.close(); }
    }
    private static final class Connection {
        /**
         * ready is volatile because the reader thread sets it and the worker thread reads it.
         */
        final Transport transport; volatile boolean ready;
        Connection(Transport transport) { this.transport = transport; }
        /**
         * Synchronized so the worker's commands and the reader's ping replies never interleave
         * frame bytes on the shared transport.
         */
        synchronized void send(int opcode, byte[] bytes) throws IOException {
            ByteBuffer b = ByteBuffer.allocate(8 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
            // Header and payload go out as one array, so the frame is written in a single write
            // call.
            b.putInt(opcode).putInt(bytes.length).put(bytes); transport.write(b.array());
        }
    }
}
