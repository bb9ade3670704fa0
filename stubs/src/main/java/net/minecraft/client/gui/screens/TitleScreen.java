// Stand-in for net.minecraft.client.gui.screens.TitleScreen: only the members this project calls.
package net.minecraft.client.gui.screens;

public class TitleScreen {
}
