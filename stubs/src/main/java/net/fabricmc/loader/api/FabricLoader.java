// Stand-in for net.fabricmc.loader.api.FabricLoader: only the members this project calls.
package net.fabricmc.loader.api;

public class FabricLoader {
}
