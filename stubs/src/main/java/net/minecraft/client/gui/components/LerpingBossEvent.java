// Stand-in for net.minecraft.client.gui.components.LerpingBossEvent: one boss bar (name and progress).
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.network.chat.Component;

/**
 * Plain fields, with no easing of progress over time as in Minecraft's.
 */
public class LerpingBossEvent {
	public final UUID id;
	public Component name;
	public float progress;

	public LerpingBossEvent(UUID id, Component name, float progress) {
		this.id = id;
		this.name = name;
		this.progress = progress;
	}
}
