// Stand-in for net.minecraft.client.gui.screens.options.OnlineOptionsScreen: only the members this project calls.
package net.minecraft.client.gui.screens.options;

public class OnlineOptionsScreen {
}
