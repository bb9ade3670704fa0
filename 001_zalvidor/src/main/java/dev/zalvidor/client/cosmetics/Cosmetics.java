/*
 * Keeps the player's cape choice, visibility and sharing settings, and saves them as JSON in the
 * config directory. With a configured service, it also publishes that choice and fetches other
 * players' choices. init reads bundled properties and then the config file. tick, on the client
 * thread, starts a lookup at most every 20 seconds; publish proves account ownership before
 * uploading; skin swaps in the cape texture. Network jobs run on one daemon worker, and BUSY
 * allows only one at a time. Results come back through mc.execute and are dropped if generation
 * has moved on since the job started.
 */
package dev.zalvidor.client.cosmetics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zalvidor.Goon;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

public final class Cosmetics {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("zalvidor/cosmetics.json");
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Goon cosmetics");
        t.setDaemon(true);
        return t;
    });
    /**
     * Redirects are not followed, so any 3xx answer fails request's 200 check.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .followRedirects(HttpClient.Redirect.NEVER)
            .build();
    /**
     * Taken with compareAndSet before a job is queued and released in the job's finally block.
     */
    private static final AtomicBoolean BUSY = new AtomicBoolean();
    /**
     * Other players' cape ids from the latest lookup; skin reads it, and it is replaced whole on
     * the client thread.
     */
    private static final Map<UUID, String> REMOTE = new HashMap<>();
    private static String cape = "none", serviceUrl = "";
    private static boolean visible = true, sharing;
    private static URI service;
    /**
     * Both hold System.nanoTime deadlines: the next allowed lookup, and when REMOTE goes stale.
     */
    private static long nextLookup, remoteExpiry;
    /**
     * Bumped on each account, cape, sharing or connection change; worker callbacks compare it with
     * the value captured at submit time.
     */
    private static volatile int generation;
    /**
     * publishedAccount and publishedCape record the last share the service confirmed.
     */
    private static UUID account, publishedAccount;
    private static String publishedCape;
    private static volatile String status = "Choose a cape. Your local preview works immediately.";

    private Cosmetics() {}

    /**
     * The bundled properties supply a default service_url, which a config file of at most 8192
     * bytes may override. A cape id outside the catalogue is ignored. Any parse or endpoint error
     * turns sharing off and clears the service, but values already read are kept.
     */
    public static void init() {
        try (InputStream input = Cosmetics.class.getResourceAsStream("/goon-cosmetics.properties")) {
            if (input != null) {
                Properties p = new Properties();
                p.load(input);
                serviceUrl = p.getProperty("service_url", "").trim();
            }
        } catch (Exception ignored) { Goon.LOGGER.warn("Couldn't read cosmetic service settings"); }
        try {
            if (Files.isRegularFile(FILE) && Files.size(FILE) <= 8192) {
                JsonObject config = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
                if (config.has("cape") && CapeCatalog.valid(config.get("cape").getAsString())) cape = config.get("cape").getAsString();
                if (config.has("visible")) visible = config.get("visible").getAsBoolean();
                if (config.has("sharing")) sharing = config.get("sharing").getAsBoolean();
                if (config.has("service_url")) serviceUrl = config.get("service_url").getAsString().trim();
            }
            // Runs even without a config file, so the bundled URL is also validated.
            service = endpoint(serviceUrl);
        } catch (Exception e) {
            sharing = false;
            service = null;
            status = "Cosmetic settings need attention; local previews still work.";
        }
    }

    private static URI endpoint(String url) {
        if (url.isBlank()) return null;
        URI uri = URI.create(url);
        boolean local = Set.of("localhost", "127.0.0.1", "[::1]").contains(uri.getHost() == null ? "" : uri.getHost());
        if (uri.getHost() == null || uri.getUserInfo() != null || uri.getQuery() != null || uri.getFragment() != null
                || !("https".equals(uri.getScheme()) || (local && "http".equals(uri.getScheme())))
                || !uri.getPath().isEmpty() && !uri.getPath().equals("/")) {
            throw new IllegalArgumentException("Use the HTTPS root of your cosmetic service.");
        }
        return uri.resolve("/");
    }

    public static String selected() { return cape; }
    public static boolean visible() { return visible; }
    public static boolean sharing() { return sharing; }
    public static boolean configured() { return service != null; }
    public static boolean busy() { return BUSY.get(); }
    public static String status() { return status; }
    /**
     * True only when the confirmed share matches both the current account and the equipped cape.
     */
    public static boolean published() { return account != null && account.equals(publishedAccount) && cape.equals(publishedCape); }

    public static void equip(String id) {
        if (!CapeCatalog.valid(id)) return;
        cape = id;
        // The bump makes any in-flight publish of the earlier choice discard its result.
        generation++;
        status = "Equipped locally. " + (sharing ? "Click Share equipped cape to update your friends." : "Sharing is off.");
        save();
    }

    public static void toggleVisible() { visible = !visible; save(); }

    public static void toggleSharing() {
        sharing = !sharing;
        generation++;
        // Dropping the cache and zeroing nextLookup lets the next tick query at once, and
        // forgetting the published account makes published() false until the next share.
        REMOTE.clear();
        nextLookup = 0;
        publishedAccount = null;
        status = sharing ? "Share your equipped cape when you're ready." : "Sharing and friend lookups are off. Previously shared capes stay on the service until you share Original cape.";
        save();
    }

    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            JsonObject config = new JsonObject();
            config.addProperty("cape", cape);
            config.addProperty("visible", visible);
            config.addProperty("sharing", sharing);
            config.addProperty("service_url", serviceUrl);
            // Writes a temporary sibling and then moves it over the file atomically, so a crash
            // cannot leave a half-written config; any failure only sets a status message.
            Path temp = FILE.resolveSibling("cosmetics.json.tmp");
            Files.writeString(temp, JSON.toJson(config));
            Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception ignored) { status = "Couldn't save the wardrobe. Check that the config folder is writable."; }
    }

    public static void tick(Minecraft mc) {
        UUID current = mc.getUser().getProfileId();
        // An account switch resets cached lookups and published state, and the generation bump
        // invalidates jobs started for the old profile.
        if (!current.equals(account)) {
            account = current;
            generation++;
            REMOTE.clear();
            publishedAccount = null;
            nextLookup = 0;
        }
        long now = System.nanoTime();
        // Other players' capes disappear once the 2-minute cache expires without a fresh answer.
        if (now > remoteExpiry) REMOTE.clear();
        if (mc.level == null || !sharing || !visible || service == null || now < nextLookup || BUSY.get()) return;
        // The deadline is set before the empty check, so a world with no other players still waits
        // 20 seconds before trying again.
        nextLookup = now + Duration.ofSeconds(20).toNanos();
        List<UUID> ids = mc.level.players().stream().map(AbstractClientPlayer::getUUID)
                .filter(id -> !id.equals(current)).distinct().limit(64).toList();
        // compareAndSet catches a publish that took BUSY after the earlier get().
        if (ids.isEmpty() || !BUSY.compareAndSet(false, true)) return;
        int epoch = generation;
        URI root = service;
        WORKER.execute(() -> {
            try {
                JsonObject response = request(root, "GET", "v1/profiles?ids="
                        + String.join(",", ids.stream().map(UUID::toString).toList()), null, null);
                JsonArray profiles = response.getAsJsonArray("profiles");
                // A missing or oversized array, or a malformed entry, throws into the failure
                // path; entries for ids that were not asked for, or with unknown capes, are
                // skipped.
                if (profiles == null || profiles.size() > 64) throw new IllegalArgumentException();
                Map<UUID, String> found = new HashMap<>();
                for (JsonElement item : profiles) {
                    JsonObject p = item.getAsJsonObject();
                    UUID id = UUID.fromString(p.get("uuid").getAsString());
                    String choice = p.get("cape").getAsString();
                    if (ids.contains(id) && CapeCatalog.valid(choice)) found.put(id, choice);
                }
                mc.execute(() -> {
                    // Applies only if nothing has changed and sharing is still on. Players missing
                    // from the answer lose their shared cape.
                    if (generation == epoch && sharing) {
                        REMOTE.clear();
                        REMOTE.putAll(found);
                        remoteExpiry = System.nanoTime() + Duration.ofMinutes(2).toNanos();
                    }
                });
            } catch (Exception e) {
                mc.execute(() -> {
                    if (generation == epoch) {
                        // A failed lookup backs off for 60 seconds instead of 20.
                        nextLookup = System.nanoTime() + Duration.ofSeconds(60).toNanos();
                        status = "Friends' cosmetics are temporarily unavailable. Local capes still work.";
                    }
                });
            } finally {
                BUSY.set(false);
            }
        });
    }

    public static void publish() {
        Minecraft mc = Minecraft.getInstance();
        if (service == null) {
            status = "The owner needs to connect the cosmetic service first.";
            return;
        }
        if (!sharing) {
            status = "Turn on Share with friends first.";
            return;
        }
        if (!BUSY.compareAndSet(false, true)) return;
        User user = mc.getUser();
        String choice = cape;
        URI root = service;
        int epoch = generation;
        // A token shorter than 20 characters is treated as an unauthenticated session, and BUSY is
        // released right away.
        if (user.getAccessToken().length() < 20) {
            BUSY.set(false);
            status = "Use a Microsoft-authenticated Minecraft session to share a cape.";
            return;
        }
        status = "Verifying your Minecraft account…";
        WORKER.execute(() -> {
            try {
                // A fresh 20-byte random nonce, hex-encoded to 40 characters, is sent as serverId.
                // The service must echo it unchanged, so the session join below is only ever made
                // for a value this client chose.
                byte[] nonce = new byte[20];
                new SecureRandom().nextBytes(nonce);
                String requestedDigest = HexFormat.of().formatHex(nonce);
                JsonObject who = new JsonObject();
                who.addProperty("name", user.getName());
                who.addProperty("uuid", user.getProfileId().toString());
                who.addProperty("serverId", requestedDigest);

                JsonObject challenge = request(root, "POST", "v1/challenge", who, null);
                // If the state changed mid-flow, the job stops quietly; the finally block still
                // frees BUSY.
                if (generation != epoch) return;
                String digest = challenge.get("serverId").getAsString();
                if (!digest.equals(requestedDigest)) throw new IllegalArgumentException();
                mc.services().sessionService().joinServer(user.getProfileId(), user.getAccessToken(), digest);

                JsonObject proof = new JsonObject();
                proof.addProperty("challenge", challenge.get("challenge").getAsString());
                String token = request(root, "POST", "v1/verify", proof, null).get("token").getAsString();
                // The verify token must be exactly 64 lowercase hex characters before it is sent
                // as a bearer token.
                if (!token.matches("[a-f0-9]{64}")) throw new IllegalArgumentException();
                if (generation != epoch) return;

                JsonObject selection = new JsonObject();
                selection.addProperty("cape", choice);
                JsonObject result = request(root, "PUT", "v1/me", selection, token);
                // The service must echo the stored cape, or the share counts as failed.
                if (!choice.equals(result.get("cape").getAsString())) throw new IllegalArgumentException();
                mc.execute(() -> {
                    // Records the share only if the generation, the sharing setting and the
                    // signed-in account are still those of the job.
                    if (generation == epoch && sharing && account.equals(user.getProfileId())) {
                        publishedAccount = user.getProfileId();
                        publishedCape = choice;
                        status = choice.equals("none")
                                ? "Shared cape removed. Your Minecraft cape is unchanged."
                                : "Shared! Friends see this cape on their next refresh (up to 20 seconds).";
                    }
                });
            } catch (Exception e) {
                mc.execute(() -> {
                    if (generation == epoch) status = "Couldn't share. Check your Minecraft session, service connection and friend access.";
                });
            } finally {
                BUSY.set(false);
            }
        });
    }

    /**
     * Resolves path against the service root and sends JSON with an optional bearer token. The
     * request times out after 10 seconds and the wait after 12, and the body is capped at 65536
     * bytes. Any status other than 200, or a body that is not a JSON object, throws.
     */
    private static JsonObject request(URI root, String method, String path, JsonObject body, String token) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(root.resolve(path))
                .timeout(Duration.ofSeconds(10))
                .header("Accept", "application/json")
                .header("User-Agent", "ZalviDor-Cosmetics/1");
        if (token != null) builder.header("Authorization", "Bearer " + token);
        if (body != null) builder.header("Content-Type", "application/json");
        builder.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(JSON.toJson(body)));
        CompletableFuture<HttpResponse<byte[]>> pending = HTTP.sendAsync(builder.build(),
                HttpResponse.BodyHandlers.limiting(HttpResponse.BodyHandlers.ofByteArray(), 65536));
        try {
            // Bounded wait for the response; the request is cancelled if it is still pending.
            HttpResponse<byte[]> response = pending.get(12, TimeUnit.SECONDS);
            if (response.statusCode() != 200) throw new IllegalStateException("Cosmetic service rejected the request.");
            return JsonParser.parseString(new String(response.body(), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            // Cancels the exchange if the wait timed out or was interrupted, so it does not keep
            // running in the background.
            if (!pending.isDone()) pending.cancel(true);
        }
    }

    public static PlayerSkin skin(UUID uuid, PlayerSkin original) {
        if (!visible) return original;
        // The local player always sees their own equipped cape, whether or not sharing is on;
        // other players use REMOTE only while sharing is on.
        String selected = Minecraft.getInstance().getUser().getProfileId().equals(uuid) ? cape
                : sharing ? REMOTE.get(uuid) : null;
        if (selected == null || selected.equals("none") || !CapeCatalog.valid(selected)) return original;
        // Keeps every other skin field and swaps only the cape texture; "none" and unknown ids
        // keep the original skin.
        return new PlayerSkin(original.body(), CapeTextures.texture(selected), original.elytra(), original.model(), original.secure());
    }

    /**
     * Invalidates pending lookups, drops cached capes and allows an immediate lookup in the next
     * world.
     */
    public static void disconnect() {
        generation++;
        REMOTE.clear();
        nextLookup = 0;
    }

    /**
     * shutdownNow interrupts the running worker job and stops the HTTP client.
     */
    public static void stop() {
        WORKER.shutdownNow();
        HTTP.shutdownNow();
    }
}
