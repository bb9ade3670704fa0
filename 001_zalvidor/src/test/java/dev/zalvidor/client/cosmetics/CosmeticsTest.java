/*
 * Checks cape sharing end to end against a CosmeticService started inside the test. The tester's
 * cape is set through the config file and published by Cosmetics, and must then show up in the
 * service's profile list. A cape that a second player publishes through the challenge, session
 * join and verify calls must come back from Cosmetics.skin once that player stands in a joined
 * world. The finally block turns sharing off and runs init again, so later tests in the same game
 * see no service.
 */
package dev.zalvidor.client.cosmetics;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zalvidor.client.TestGame;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.StandInWorld;
import net.minecraft.world.entity.player.PlayerSkin;
import org.junit.jupiter.api.Test;
import standin.cosmetics.CosmeticService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class CosmeticsTest {
    /**
     * Random for each run, so this player's profile starts with nothing stored.
     */
    private static final UUID ALICE = UUID.randomUUID();

    /** The tester shares through the wardrobe's code; Alice, another player, shares as her client would; each finds the other's. */
    @Test
    void sharedCapeIsStoredAndFoundByAnotherPlayer() throws Exception {
        Minecraft mc = TestGame.mc();
        // Skips rather than fails when the session's token is shorter than 20 characters.
        assumeTrue(mc.getUser().getAccessToken().length() >= 20, "sharing needs a signed-in session: TestGame's user has no access token");
        Path config = TestGame.dir().resolve("config/zalvidor/cosmetics.json");
        try (CosmeticService service = CosmeticService.start(0)) {
            // Points the session host at the service's address for the whole test; the finally
            // block clears it again.
            System.setProperty("minecraft.api.session.host", service.address());
            Files.createDirectories(config.getParent());
            // Written before init runs, so init reads it; this is what turns sharing on.
            Files.writeString(config, "{\"cape\": \"glacier\", \"sharing\": true, \"service_url\": \"" + service.address() + "\"}");
            TestGame.run(Cosmetics::init);
            TestGame.run(Cosmetics::publish);
            // Publishing finishes later, so the test polls published() on the game thread instead
            // of checking once.
            TestGame.await(() -> TestGame.call(Cosmetics::published), "the cape to be shared");
            String tester = mc.getUser().getProfileId().toString();
            assertEquals("glacier", http(service, "GET", "v1/profiles?ids=" + tester, null, null).getAsJsonArray("profiles").get(0).getAsJsonObject().get("cape").getAsString());

            JsonObject who = new JsonObject(), proof = new JsonObject(), cape = new JsonObject();
            who.addProperty("name", "Alice");
            who.addProperty("uuid", ALICE.toString());
            who.addProperty("serverId", "a1ce");
            // The challenge uses the same serverId that joinServer gets next, and verify trades it
            // for the bearer token that PUT v1/me needs.
            proof.addProperty("challenge", http(service, "POST", "v1/challenge", who, null).get("challenge").getAsString());
            mc.services().sessionService().joinServer(ALICE, "alice-access-token-0123456789", "a1ce");
            cape.addProperty("cape", "ember");
            http(service, "PUT", "v1/me", cape, http(service, "POST", "v1/verify", proof, null).get("token").getAsString());

            Path world = Files.writeString(TestGame.dir().resolve("cosmetics-world.json"),
                    "{\"name\": \"Capes\", \"server\": \"localhost:25565\", \"player\": {\"name\": \"Tester\"}, \"entities\": [{\"type\": \"player\", \"name\": \"Alice\", \"pos\": [2, 64, 0]}]}");
            TestGame.run(() -> {
                StandInWorld.join(mc, world);
                mc.gui.setScreen(null);
                // The world JSON gives only a name, so every player but the tester is given
                // Alice's UUID for the cape lookup to find.
                mc.level.players().stream().filter(p -> p != mc.player).forEach(p -> p.setUUID(ALICE));
            });
            // A skin with no cape; the lookup's result fills the cape in once it arrives.
            PlayerSkin plain = new PlayerSkin(null, null, null, PlayerSkin.Model.WIDE, false);
            TestGame.await(() -> TestGame.call(() -> Cosmetics.skin(ALICE, plain).cape()) != null, "Alice's cape to be looked up");
            // assertSame rather than assertEquals: the cape must be the very texture that
            // CapeTextures hands out for that name.
            assertSame(CapeTextures.texture("ember"), TestGame.call(() -> Cosmetics.skin(ALICE, plain).cape()));
        } finally {
            System.clearProperty("minecraft.api.session.host");
            // Turns sharing off and clears the service URL even when the test failed, then init
            // reloads the file.
            Files.writeString(config, "{\"sharing\": false, \"service_url\": \"\"}");
            TestGame.run(Cosmetics::init);
        }
    }

    /**
     * Sends one request, with a bearer token when one is given. Any status but 200 fails the test
     * with the body as the message; otherwise the body is parsed as a JSON object.
     */
    private static JsonObject http(CosmeticService service, String method, String path, JsonObject body, String token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(service.address() + "/" + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()));
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (HttpClient client = HttpClient.newHttpClient()) {
            HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, response.statusCode(), response.body());
            return JsonParser.parseString(response.body()).getAsJsonObject();
        }
    }
}
