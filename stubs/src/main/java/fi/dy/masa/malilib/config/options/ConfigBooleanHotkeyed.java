// Stand-in for malilib's ConfigBooleanHotkeyed: an on/off option that also has a hotkey (the key isn't modelled).
package fi.dy.masa.malilib.config.options;

public class ConfigBooleanHotkeyed extends ConfigBoolean {
	public ConfigBooleanHotkeyed(String name, boolean defaultValue) {
		super(name, defaultValue);
	}
}
