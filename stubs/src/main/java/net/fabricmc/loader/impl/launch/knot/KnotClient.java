// Stand-in for the Fabric loader's client launcher: starts the stand-in game (args: --gameDir DIR [--world FILE]).
package net.fabricmc.loader.impl.launch.knot;

public final class KnotClient {
	private KnotClient() {
	}

	public static void main(String[] args) throws Exception {
		net.minecraft.client.main.Main.main(args);
	}
}
