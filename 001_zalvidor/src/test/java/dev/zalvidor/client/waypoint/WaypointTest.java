/*
 * Checks Waypoint's JSON form, its rejection of incomplete JSON and its distance measure.
 */
package dev.zalvidor.client.waypoint;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WaypointTest {

    @Test
    void jsonRoundTripKeepsEveryField() {
        Waypoint waypoint = new Waypoint("Base", -12, 64, 300, "minecraft:the_nether", 0xFFF0616D, true, 1_700_000_000_123L);
        // Parsing through a string checks the JSON as written, not only the object held in memory.
        JsonObject json = JsonParser.parseString(waypoint.toJson().toString()).getAsJsonObject();
        assertEquals(waypoint, Waypoint.fromJson(json));
    }

    @Test
    void missingFieldIsRejected() {
        JsonObject json = new Waypoint("Base", 1, 2, 3, "minecraft:overworld", 0xFF3DDC97, false, 5L).toJson();
        json.remove("dimension");
        // Any RuntimeException satisfies this; no specific type is required.
        assertThrows(RuntimeException.class, () -> Waypoint.fromJson(json));
    }

    @Test
    void distanceIsMeasuredFromTheBlockFloorCentre() {
        Waypoint waypoint = new Waypoint("Base", 0, 64, 0, "minecraft:overworld", 0, false, 0L);
        // The measured point is (0.5, 64, 0.5). An offset of (3, 0, 4) gives 5, and 10 blocks
        // straight up gives 10.
        assertEquals(0, waypoint.distanceTo(0.5, 64, 0.5), 1e-9);
        assertEquals(5, waypoint.distanceTo(3.5, 64, 4.5), 1e-9);
        assertEquals(10, waypoint.distanceTo(0.5, 74, 0.5), 1e-9);
    }
}
