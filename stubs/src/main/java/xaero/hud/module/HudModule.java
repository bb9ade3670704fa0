// Stand-in for Xaero's HudModule: one HUD module (the minimap), its session, renderer, settings screen and on/off state.
package xaero.hud.module;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import xaero.hud.render.module.ModuleRenderer;
import xaero.lib.client.config.ClientConfigManager;

public class HudModule<S> {
	private final String id;
	private final Supplier<S> sessionFactory;
	private final ModuleRenderer<S> renderer;
	private final Function<Screen, Screen> configScreenFactory;
	private S session;

	public HudModule(String id, Supplier<S> sessionFactory, ModuleRenderer<S> renderer, Function<Screen, Screen> configScreenFactory) {
		this.id = id;
		this.sessionFactory = sessionFactory;
		this.renderer = renderer;
		this.configScreenFactory = configScreenFactory;
	}

	public S getCurrentSession() {
		if (session == null) session = sessionFactory.get();
		return session;
	}

	public ModuleRenderer<S> getRenderer() {
		return renderer;
	}

	public Function<Screen, Screen> getConfigScreenFactory() {
		return configScreenFactory;
	}

	public boolean isActive(ClientConfigManager config) {
		return config.getBoolean(id + ".active", true);
	}

	public void setActive(ClientConfigManager config, boolean active) {
		config.set(id + ".active", active);
	}
}
