// Stand-in for net.fabricmc.fabric.api.event.player.UseBlockCallback: only the members this project calls.
package net.fabricmc.fabric.api.event.player;

public class UseBlockCallback {
}
