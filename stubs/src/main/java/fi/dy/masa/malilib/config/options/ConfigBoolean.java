// Stand-in for fi.dy.masa.malilib.config.options.ConfigBoolean: only the members this project calls.
package fi.dy.masa.malilib.config.options;

public class ConfigBoolean {
}
