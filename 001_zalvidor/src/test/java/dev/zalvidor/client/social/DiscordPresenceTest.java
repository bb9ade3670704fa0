/*
 * Enables the discord_rpc module in a singleplayer world while a DiscordStandIn listens, waits for
 * an activity to arrive and checks its fields. It then closes the listener and checks that the
 * next connection attempt is reported as failed with an automatic retry. Whatever happens, the
 * finally block disables the module again.
 */
package dev.zalvidor.client.social;

import com.google.gson.JsonObject;

import dev.zalvidor.client.TestGame;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.ModuleManager;

import org.junit.jupiter.api.Test;
import standin.discord.DiscordStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiscordPresenceTest {

    /** The stand-in listens where the presence looks first; the id comes from the test's goon-discord.properties. */
    @Test
    void moduleActivityReachesDiscordAndAStoppedClientIsReported() throws Exception {
        TestGame.join("{\"name\": \"Discord\", \"singleplayer\": true, \"player\": {\"name\": \"Tester\"}}");
        Module module = TestGame.call(() -> ModuleManager.all().stream().filter(m -> m.id().equals("discord_rpc")).findFirst().orElseThrow());
        try (DiscordStandIn discord = DiscordStandIn.start(DiscordStandIn.defaultDir())) {
            // Checked first, so a wrong application id fails here rather than as a missing
            // activity.
            assertEquals("123456789012345678", DiscordPresence.applicationId());
            TestGame.run(() -> module.setEnabled(true));
            DiscordPresence.reconnect(); // as the status screen's Reconnect: no wait left from an earlier try
            // Both must hold: an activity has been received, and the status text says the presence
            // is active.
            TestGame.await(() -> !discord.activities().isEmpty() && DiscordPresence.status().equals("Presence active"),
                    "the presence to reach the stand-in at " + discord.socket());
            JsonObject activity = discord.activities().getLast().getAsJsonObject();
            assertEquals("Singleplayer adventure", activity.get("state").getAsString());
            assertEquals("Goon Client · Minecraft 26.3", activity.get("details").getAsString());
            // Only checked to be set, since the start time differs from run to run.
            assertTrue(activity.getAsJsonObject("timestamps").get("start").getAsLong() > 0);

            discord.close();
            // With the listener closed, reconnect forces a new attempt at once instead of waiting.
            DiscordPresence.reconnect();
            TestGame.await(() -> DiscordPresence.lastFailure().equals("Discord desktop not found"), "the failure");
            assertEquals("Discord desktop unavailable; retrying automatically", DiscordPresence.status());
        } finally {
            TestGame.run(() -> module.setEnabled(false));
        }
    }
}
