package dev.zalvidor.client.waypoint;

import com.google.gson.JsonObject;

/**
 * A named block position in one dimension. Death markers carry death = true; created is the
 * wall-clock time in milliseconds, which orders deaths.
 */
public record Waypoint(String name, int x, int y, int z, String dimension, int color, boolean death, long created) {

    /** Straight-line distance from a point to the waypoint's block, measured at the centre of its floor. */
    public double distanceTo(double px, double py, double pz) {
        double dx = x + 0.5 - px;
        double dy = y - py;
        double dz = z + 0.5 - pz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("z", z);
        json.addProperty("dimension", dimension);
        json.addProperty("color", color);
        json.addProperty("death", death);
        json.addProperty("created", created);
        return json;
    }

    /** Every field is required; a missing or mistyped one throws. */
    public static Waypoint fromJson(JsonObject json) {
        return new Waypoint(json.get("name").getAsString(), json.get("x").getAsInt(), json.get("y").getAsInt(),
                json.get("z").getAsInt(), json.get("dimension").getAsString(), json.get("color").getAsInt(),
                json.get("death").getAsBoolean(), json.get("created").getAsLong());
    }
}
