// Stand-in for net.fabricmc.api.ClientModInitializer: a mod's "client" entrypoint, run by Hooks.startClient.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
