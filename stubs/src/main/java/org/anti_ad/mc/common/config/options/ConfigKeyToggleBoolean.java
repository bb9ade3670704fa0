// Stand-in for Inventory Profiles Next's ConfigKeyToggleBoolean: an on/off option with a toggle key (the key isn't modelled).
package org.anti_ad.mc.common.config.options;

public class ConfigKeyToggleBoolean extends ConfigBoolean {
	public ConfigKeyToggleBoolean(boolean defaultValue) {
		super(defaultValue);
	}
}
