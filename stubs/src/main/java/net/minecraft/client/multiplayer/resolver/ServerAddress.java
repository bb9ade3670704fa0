// Stand-in for net.minecraft.client.multiplayer.resolver.ServerAddress: only the members this project calls.
package net.minecraft.client.multiplayer.resolver;

public class ServerAddress {
}
