// Stand-in for net.fabricmc.loader.api.metadata.ModOrigin: only the members this project calls.
package net.fabricmc.loader.api.metadata;

public class ModOrigin {
}
