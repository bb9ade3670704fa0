// Stand-in for net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback: only the members this project calls.
package net.fabricmc.fabric.api.client.item.v1;

public class ItemTooltipCallback {
}
