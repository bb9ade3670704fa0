// Stand-in for net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper: only the members this project calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

public class KeyMappingHelper {
}
