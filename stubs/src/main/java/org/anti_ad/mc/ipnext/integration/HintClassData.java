// Stand-in for Inventory Profiles Next's HintClassData: per-screen hints for its buttons (none modelled).
package org.anti_ad.mc.ipnext.integration;

public class HintClassData {
	public HintClassData() {
	}
}
