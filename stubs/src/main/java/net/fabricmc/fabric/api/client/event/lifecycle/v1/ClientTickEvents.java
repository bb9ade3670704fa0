// Stand-in for net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents: only the members this project calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public class ClientTickEvents {
}
