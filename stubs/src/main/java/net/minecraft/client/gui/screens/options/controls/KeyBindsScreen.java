// Stand-in for net.minecraft.client.gui.screens.options.controls.KeyBindsScreen: only the members this project calls.
package net.minecraft.client.gui.screens.options.controls;

public class KeyBindsScreen {
}
