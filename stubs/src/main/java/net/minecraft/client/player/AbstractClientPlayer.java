// Stand-in for net.minecraft.client.player.AbstractClientPlayer: only the members this project calls.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
