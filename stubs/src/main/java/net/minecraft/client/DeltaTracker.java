// Stand-in for net.minecraft.client.DeltaTracker: only the members this project calls.
package net.minecraft.client;

public class DeltaTracker {
}
