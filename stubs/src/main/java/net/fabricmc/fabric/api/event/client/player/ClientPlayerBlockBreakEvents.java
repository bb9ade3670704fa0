// Stand-in for net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents: only the members this project calls.
package net.fabricmc.fabric.api.event.client.player;

public class ClientPlayerBlockBreakEvents {
}
