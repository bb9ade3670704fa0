// Stand-in for net.fabricmc.fabric.api.client.command.v2.ClientCommands: only the members this project calls.
package net.fabricmc.fabric.api.client.command.v2;

public class ClientCommands {
}
