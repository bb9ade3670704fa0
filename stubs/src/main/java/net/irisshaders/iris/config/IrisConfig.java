// Stand-in for Iris's config: shaders on/off and the chosen shader pack, kept in memory.
package net.irisshaders.iris.config;

import java.util.Optional;

public final class IrisConfig {
	private boolean enableShaders = true;
	private String shaderPackName;

	public boolean areShadersEnabled() {
		return enableShaders;
	}

	public void setShadersEnabled(boolean enabled) {
		this.enableShaders = enabled;
	}

	public Optional<String> getShaderPackName() {
		return Optional.ofNullable(shaderPackName);
	}
}
