// Stand-in for net.minecraft.client.gui.screens.worldselection.SelectWorldScreen: only the members this project calls.
package net.minecraft.client.gui.screens.worldselection;

public class SelectWorldScreen {
}
