// Stand-in for net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback: only the members this project calls.
package net.fabricmc.fabric.api.client.rendering.v1;

public class ClientTooltipComponentCallback {
}
