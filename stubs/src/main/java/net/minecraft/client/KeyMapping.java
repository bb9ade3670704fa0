// Stand-in for net.minecraft.client.KeyMapping: a named action bound to a key; presses queue clicks (consumeClick) and set isDown.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
	private static final Map<String, KeyMapping> ALL = new HashMap<>();
	private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
	// The bound key is the first field of type InputConstants.Key: Fabric's KeyMappingHelper.getBoundKeyOf reads it.
	private InputConstants.Key key;
	private final String name;
	private final InputConstants.Key defaultKey;
	private boolean isDown;
	private int clickCount;

	public KeyMapping(String name, int keysym, Category category) {
		this(name, InputConstants.Type.KEYBOARD, keysym, category);
	}

	public KeyMapping(String name, InputConstants.Type type, int value, Category category) {
		this.name = name;
		this.defaultKey = type.getOrCreate(value);
		this.key = defaultKey;
		synchronized (ALL) {
			ALL.put(name, this);
			MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
		}
	}

	/** A press of {@code key}: every mapping bound to it gets one click. */
	public static void click(InputConstants.Key key) {
		for (KeyMapping mapping : bound(key)) mapping.clickCount++;
	}

	public static void set(InputConstants.Key key, boolean down) {
		for (KeyMapping mapping : bound(key)) mapping.setDown(down);
	}

	public static void releaseAll() {
		synchronized (ALL) {
			for (KeyMapping mapping : ALL.values()) mapping.release();
		}
	}

	/** Rebuilds the key-to-mappings table after keys were changed with setKey. */
	public static void resetMapping() {
		synchronized (ALL) {
			MAP.clear();
			for (KeyMapping mapping : ALL.values()) MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
		}
	}

	private static List<KeyMapping> bound(InputConstants.Key key) {
		synchronized (ALL) {
			return List.copyOf(MAP.getOrDefault(key, List.of()));
		}
	}

	public String getName() {
		return name;
	}

	public void setKey(InputConstants.Key key) {
		this.key = key;
	}

	public String saveString() {
		// Saves "key." or "mouse." followed by the numeric code; Minecraft's saves the key's name,
		// such as key.keyboard.e.
		return key.getType() == InputConstants.Type.MOUSE ? "mouse." + key.getValue() : "key." + key.getValue();
	}

	public boolean isUnbound() {
		return key.getValue() == InputConstants.UNKNOWN_KEY;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean down) {
		isDown = down;
	}

	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	private void release() {
		clickCount = 0;
		setDown(false);
	}

	public boolean matches(KeyEvent event) {
		return key.getType() == InputConstants.Type.KEYBOARD && key.getValue() == event.key() && !isUnbound();
	}

	public Component getTranslatedKeyMessage() {
		return key.getDisplayName();
	}

	@Override
	public int compareTo(KeyMapping other) {
		// Orders by the raw name alone; Minecraft's sorts by category order first, then by
		// translated name.
		return name.compareTo(other.name);
	}

	/** A key mapping category, shown as a heading in the controls. */
	public record Category(Identifier id) {
		private static final List<Category> SORT_ORDER = new ArrayList<>();
		public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
		public static final Category GAMEPLAY = register(Identifier.withDefaultNamespace("gameplay"));
		public static final Category INVENTORY = register(Identifier.withDefaultNamespace("inventory"));
		public static final Category MULTIPLAYER = register(Identifier.withDefaultNamespace("multiplayer"));
		public static final Category MISC = register(Identifier.withDefaultNamespace("misc"));

		public static Category register(Identifier id) {
			Category category = new Category(id);
			synchronized (SORT_ORDER) {
				if (SORT_ORDER.contains(category)) throw new IllegalArgumentException("Category already registered: " + id);
				SORT_ORDER.add(category);
			}
			return category;
		}
	}
}
