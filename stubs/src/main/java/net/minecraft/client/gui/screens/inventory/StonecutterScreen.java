// Stand-in for net.minecraft.client.gui.screens.inventory.StonecutterScreen: only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

public class StonecutterScreen {
}
