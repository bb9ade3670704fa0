// Stand-in for net.minecraft.client.gui.screens.packs.PackSelectionScreen: only the members this project calls.
package net.minecraft.client.gui.screens.packs;

public class PackSelectionScreen {
}
