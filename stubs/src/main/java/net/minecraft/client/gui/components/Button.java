// Stand-in for net.minecraft.client.gui.components.Button: only the members this project calls.
package net.minecraft.client.gui.components;

public class Button {
}
