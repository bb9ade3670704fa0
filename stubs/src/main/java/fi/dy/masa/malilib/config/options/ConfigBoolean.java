// Stand-in for malilib's ConfigBoolean: a named on/off option.
package fi.dy.masa.malilib.config.options;

public class ConfigBoolean {
	private final String name;
	private final boolean defaultValue;
	private boolean value;

	public ConfigBoolean(String name, boolean defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.value = defaultValue;
	}

	public String getName() {
		return name;
	}

	public boolean getBooleanValue() {
		return value;
	}

	public boolean getDefaultBooleanValue() {
		return defaultValue;
	}

	public void setBooleanValue(boolean value) {
		this.value = value;
	}
}
