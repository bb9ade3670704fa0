// Stand-in for fi.dy.masa.litematica.config.Configs: only the members this project calls.
package fi.dy.masa.litematica.config;

public class Configs {
}
