// Stand-in for net.minecraft.client.gui.Hud: only the members this project calls.
package net.minecraft.client.gui;

public class Hud {
}
