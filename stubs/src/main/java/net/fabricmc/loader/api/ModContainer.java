// Stand-in for net.fabricmc.loader.api.ModContainer: only the members this project calls.
package net.fabricmc.loader.api;

public class ModContainer {
}
