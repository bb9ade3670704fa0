// Stand-in for net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents: only the members this project calls.
package net.fabricmc.fabric.api.client.networking.v1;

public class ClientPlayConnectionEvents {
}
