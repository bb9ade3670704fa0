// Stand-in for com.terraformersmc.modmenu.api.ConfigScreenFactory: only the members this project calls.
package com.terraformersmc.modmenu.api;

public class ConfigScreenFactory {
}
