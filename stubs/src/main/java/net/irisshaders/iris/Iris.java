// Stand-in for Iris's main class: its config.
package net.irisshaders.iris;

import net.irisshaders.iris.config.IrisConfig;

public final class Iris {
	private static final IrisConfig CONFIG = new IrisConfig();

	private Iris() {
	}

	public static IrisConfig getIrisConfig() {
		return CONFIG;
	}
}
