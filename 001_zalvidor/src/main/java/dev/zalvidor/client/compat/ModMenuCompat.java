/*
 * Connects this client to the Mod Menu API, giving the config button a ClickGUI screen and
 * exposing Mod Menu's own mod list screen.
 */
package dev.zalvidor.client.compat;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.zalvidor.client.gui.ClickGuiScreen;

import net.minecraft.client.gui.screens.Screen;

/**
 * Points Mod Menu's own per-mod config button at the ClickGUI.
 */
public class ModMenuCompat implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // ClickGuiScreen takes the parent screen, so its constructor serves as the factory.
        return ClickGuiScreen::new;
    }

    public static Screen modsScreen(Screen parent) {
        return ModMenuApi.createModsScreen(parent);
    }
}
