// Stand-in for net.minecraft.client.gui.navigation.ScreenRectangle: only the members this project calls.
package net.minecraft.client.gui.navigation;

public class ScreenRectangle {
}
