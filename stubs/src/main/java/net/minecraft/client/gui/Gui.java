// Stand-in for net.minecraft.client.gui.Gui: only the members this project calls.
package net.minecraft.client.gui;

public class Gui {
}
