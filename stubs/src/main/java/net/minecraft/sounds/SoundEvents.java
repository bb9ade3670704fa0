// Stand-in for net.minecraft.sounds.SoundEvents: the sounds this project plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
	/**
	 * These are plain SoundEvent values here; the game declares these as registry holders.
	 */
	public static final SoundEvent UI_BUTTON_CLICK = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("ui.button.click"));
	public static final SoundEvent NOTE_BLOCK_PLING = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.note_block.pling"));

	private SoundEvents() {
	}
}
