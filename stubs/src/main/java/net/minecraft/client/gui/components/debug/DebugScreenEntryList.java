// Stand-in for net.minecraft.client.gui.components.debug.DebugScreenEntryList: only the members this project calls.
package net.minecraft.client.gui.components.debug;

public class DebugScreenEntryList {
}
