// Stand-in for com.mojang.blaze3d.platform.InputConstants: keys in the host's numbering (USB-HID/SDL scancodes; mouse 1 left, 2 middle, 3 right).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public class InputConstants {
	public static final int UNKNOWN_KEY = -1;
	/**
	 * These are the host's scancodes, not the GLFW key codes that the real InputConstants uses,
	 * where Escape is 256 and Tab is 258.
	 */
	public static final int KEY_ESCAPE = 41, KEY_TAB = 43, KEY_F3 = 60,
			KEY_LCONTROL = 224, KEY_LSHIFT = 225, KEY_RCONTROL = 228, KEY_RSHIFT = 229;
	public static final int PRESS = 1, RELEASE = 0;

	/** Keys and mouse buttons held now; the shell's input sets them through {@link #setKeyDown}. */
	private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

	public static void setKeyDown(int key, boolean down) { if (down) HELD.add(key); else HELD.remove(key); }
	public static boolean isKeyDown(int key) { return HELD.contains(key); }

	public enum Type {
		KEYSYM, SCANCODE, KEYBOARD, MOUSE;

		private final Map<Integer, Key> keys = new HashMap<>();

		public synchronized Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
	}

	public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(UNKNOWN_KEY);

	public static final class Key {
		private final Type type;
		private final int value;

		private Key(Type type, int value) { this.type = type; this.value = value; }

		public Type getType() { return type; }
		public int getValue() { return value; }
		/**
		 * This stub builds English names as plain literal text; the real Key gives a translated
		 * name from the key's translation key.
		 */
		public Component getDisplayName() { return Component.literal(name()); }

		private String name() {
			if (value == UNKNOWN_KEY) return "Not bound";
			if (type == Type.MOUSE) return switch (value) { case 1 -> "Left Button"; case 2 -> "Middle Button"; case 3 -> "Right Button"; default -> "Button " + value; };
			if (value >= 4 && value <= 29) return String.valueOf((char) ('A' + value - 4));
			if (value >= 30 && value <= 38) return String.valueOf((char) ('1' + value - 30));
			if (value >= 58 && value <= 69) return "F" + (value - 57);
			return switch (value) {
				case 39 -> "0"; case 40 -> "Enter"; case 41 -> "Escape"; case 42 -> "Backspace"; case 43 -> "Tab"; case 44 -> "Space";
				case 76 -> "Delete"; case 79 -> "Right Arrow"; case 80 -> "Left Arrow"; case 81 -> "Down Arrow"; case 82 -> "Up Arrow";
				case 224 -> "Left Control"; case 225 -> "Left Shift"; case 226 -> "Left Alt"; case 228 -> "Right Control"; case 229 -> "Right Shift"; case 230 -> "Right Alt";
				default -> "Key " + value;
			};
		}

		@Override public String toString() { return type + ":" + value; }
	}
}
