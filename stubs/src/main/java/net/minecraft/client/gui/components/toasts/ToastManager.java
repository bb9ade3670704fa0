// Stand-in for net.minecraft.client.gui.components.toasts.ToastManager: the toasts shown (the stand-in game keeps them as a list).
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
	private final List<Object> toasts = new ArrayList<>();

	/**
	 * Only stores the toast, unlike Minecraft, which draws queued toasts and removes them once
	 * their time runs out.
	 */
	public void addToast(Object toast) {
		toasts.add(toast);
	}

	public void clear() {
		toasts.clear();
	}
}
