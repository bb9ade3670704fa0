// Stand-in for net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents: only the members this project calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public class ClientLifecycleEvents {
}
