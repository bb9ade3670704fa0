package dev.zalvidor.client.gui;

/**
 * Marker for every screen Goon Client draws itself.
 */
public interface GoonScreen {
}
