// Stand-in for Inventory Profiles Next's ConfigBoolean: an on/off option.
package org.anti_ad.mc.common.config.options;

public class ConfigBoolean {
	private boolean value;

	public ConfigBoolean(boolean defaultValue) {
		this.value = defaultValue;
	}

	public boolean getBooleanValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
