// Stand-in for net.minecraft.client.server.IntegratedServer: only the members this project calls.
package net.minecraft.client.server;

public class IntegratedServer {
}
