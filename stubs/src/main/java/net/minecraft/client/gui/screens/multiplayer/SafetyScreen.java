// Stand-in for net.minecraft.client.gui.screens.multiplayer.SafetyScreen: only the members this project calls.
package net.minecraft.client.gui.screens.multiplayer;

public class SafetyScreen {
}
