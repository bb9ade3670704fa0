// Stand-in for net.minecraft.client.gui.components.BossHealthOverlay: only the members this project calls.
package net.minecraft.client.gui.components;

public class BossHealthOverlay {
}
