// Stand-in for net.minecraft.client.gui.screens.CreditsAndAttributionScreen: only the members this project calls.
package net.minecraft.client.gui.screens;

public class CreditsAndAttributionScreen {
}
