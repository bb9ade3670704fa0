// Stand-in for net.minecraft.client.gui.screens.Overlay: only the members this project calls.
package net.minecraft.client.gui.screens;

public class Overlay {
}
