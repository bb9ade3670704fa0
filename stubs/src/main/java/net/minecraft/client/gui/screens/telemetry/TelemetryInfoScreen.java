// Stand-in for net.minecraft.client.gui.screens.telemetry.TelemetryInfoScreen: only the members this project calls.
package net.minecraft.client.gui.screens.telemetry;

public class TelemetryInfoScreen {
}
