// Stand-in for net.fabricmc.api.ClientModInitializer: only the members this project calls.
package net.fabricmc.api;

public interface ClientModInitializer {
}
