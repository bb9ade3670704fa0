// Stand-in for net.minecraft.client.ClientClockManager: only the members this project calls.
package net.minecraft.client;

public class ClientClockManager {
}
