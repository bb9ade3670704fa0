// Stand-in for Iris's public API: its config and its shader pack screen.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.gui.screen.ShaderPackScreen;
import net.minecraft.client.gui.screens.Screen;

public final class IrisApi {
	private static final IrisApi INSTANCE = new IrisApi();
	private final IrisApiConfig config = new IrisApiConfig();

	private IrisApi() {
	}

	public static IrisApi getInstance() {
		return INSTANCE;
	}

	public IrisApiConfig getConfig() {
		return config;
	}

	/** Iris's shader pack screen, as an Object as in Iris's API; {@code parent} must be a Screen. */
	public Object openMainIrisScreenObj(Object parent) {
		return new ShaderPackScreen((Screen) parent);
	}
}
