// Stand-in for Inventory Profiles Next's SortButtonWidget: one of its buttons on a container screen.
package org.anti_ad.mc.ipnext.gui.inject.base;

public class SortButtonWidget {
	private boolean visible = true;

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
