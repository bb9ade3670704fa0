// Stand-in for fi.dy.masa.litematica.gui.GuiMainMenu: only the members this project calls.
package fi.dy.masa.litematica.gui;

public class GuiMainMenu {
}
