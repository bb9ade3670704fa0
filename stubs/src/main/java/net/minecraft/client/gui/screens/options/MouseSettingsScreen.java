// Stand-in for net.minecraft.client.gui.screens.options.MouseSettingsScreen: only the members this project calls.
package net.minecraft.client.gui.screens.options;

public class MouseSettingsScreen {
}
