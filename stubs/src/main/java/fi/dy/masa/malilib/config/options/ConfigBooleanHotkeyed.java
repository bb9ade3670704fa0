// Stand-in for fi.dy.masa.malilib.config.options.ConfigBooleanHotkeyed: only the members this project calls.
package fi.dy.masa.malilib.config.options;

public class ConfigBooleanHotkeyed {
}
