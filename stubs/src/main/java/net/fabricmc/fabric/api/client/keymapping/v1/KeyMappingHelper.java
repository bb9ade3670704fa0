// Stand-in for Fabric API's KeyMappingHelper: registers the mod's key mappings and reads the key a mapping is bound to.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.lang.reflect.Field;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.impl.client.keymapping.KeyMappingRegistryImpl;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	private KeyMappingHelper() {
	}

	/** Adds {@code mapping} to the ones the game's Options list (see KeyMappingRegistryImpl.process). */
	public static KeyMapping registerKeyMapping(KeyMapping mapping) {
		return KeyMappingRegistryImpl.register(mapping);
	}

	/** The key the mapping is bound to now: its field of type InputConstants.Key, read as Fabric's accessor does. */
	public static InputConstants.Key getBoundKeyOf(KeyMapping mapping) {
		for (Class<?> c = mapping.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getType() == InputConstants.Key.class && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					try {
						field.setAccessible(true);
						return (InputConstants.Key) field.get(mapping);
					} catch (ReflectiveOperationException | RuntimeException e) {
						throw new IllegalStateException("Can't read the bound key of " + mapping, e);
					}
				}
			}
		}
		throw new IllegalStateException("KeyMapping has no bound-key field");
	}
}
