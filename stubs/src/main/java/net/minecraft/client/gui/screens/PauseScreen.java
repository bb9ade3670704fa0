// Stand-in for net.minecraft.client.gui.screens.PauseScreen: only the members this project calls.
package net.minecraft.client.gui.screens;

public class PauseScreen {
}
