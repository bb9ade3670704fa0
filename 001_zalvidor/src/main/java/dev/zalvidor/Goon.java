package dev.zalvidor;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Goon {
    public static final String MOD_ID = "zalvidor";
    public static final Logger LOGGER = LoggerFactory.getLogger("Goon Client");

    private Goon() {
    }

    /**
     * Builds an identifier in this mod's namespace, so id("x") gives zalvidor:x.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
