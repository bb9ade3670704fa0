// Stand-in for net.minecraft.client.gui.components.debug.DebugScreenEntries: only the members this project calls.
package net.minecraft.client.gui.components.debug;

public class DebugScreenEntries {
}
