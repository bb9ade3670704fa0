// Stand-in for malilib's ConfigBoolean: a named on/off option.
package fi.dy.masa.malilib.config.options;

public class ConfigBoolean {
	private final String name;
	private boolean value;

	public ConfigBoolean(String name, boolean defaultValue) {
		this.name = name;
		this.value = defaultValue;
	}

	public boolean getBooleanValue() {
		return value;
	}

	public void setBooleanValue(boolean value) {
		// Setting the value runs no change callback here, while malilib notifies the option's
		// value-change listener when the value differs.
		this.value = value;
	}
}
