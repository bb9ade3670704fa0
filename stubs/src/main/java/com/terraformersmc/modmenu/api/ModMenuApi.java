// Stand-in for com.terraformersmc.modmenu.api.ModMenuApi: only the members this project calls.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
}
