// Stand-in for net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource: only the members this project calls.
package net.fabricmc.fabric.api.client.command.v2;

public class FabricClientCommandSource {
}
