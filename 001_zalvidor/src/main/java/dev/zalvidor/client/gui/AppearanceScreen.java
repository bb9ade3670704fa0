/*
 * Opens the shared studio screen on its themes page.
 */
package dev.zalvidor.client.gui;

import net.minecraft.client.gui.screens.Screen;

public final class AppearanceScreen extends StudioScreen {
    public AppearanceScreen(Screen parent) { super(parent, Page.THEMES); }
}
