// Stand-in for Iris's API config: whether shaders are on.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;

public final class IrisApiConfig {
	public boolean areShadersEnabled() {
		return Iris.getIrisConfig().areShadersEnabled();
	}

	public void setShadersEnabledAndApply(boolean enabled) {
		Iris.getIrisConfig().setShadersEnabled(enabled);
	}
}
