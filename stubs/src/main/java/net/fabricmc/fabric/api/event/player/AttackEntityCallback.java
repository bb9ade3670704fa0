// Stand-in for net.fabricmc.fabric.api.event.player.AttackEntityCallback: only the members this project calls.
package net.fabricmc.fabric.api.event.player;

public class AttackEntityCallback {
}
