// Stand-in for the Fabric loader's client launcher: loads the game and the mods in the Knot class loader with their mixins applied, then starts the stand-in game (args: --gameDir DIR [--world FILE]).
package net.fabricmc.loader.impl.launch.knot;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

public final class KnotClient {
	private KnotClient() {
	}

	public static void main(String[] args) throws Throwable {
		Path gameDir = Path.of(".");
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
		}
		List<URL> classPath = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) classPath.add(Path.of(entry).toUri().toURL());
		KnotClassLoader knot = new KnotClassLoader(classPath.toArray(URL[]::new));
		MixinServiceKnot.loader = knot;
		Thread.currentThread().setContextClassLoader(knot);

		MixinBootstrap.init();
		MixinExtrasBootstrap.init();
		// The loader's Hooks, in the Knot loader, finds each mod once; the jars in <game dir>/mods join the Knot loader.
		Method findMods = knot.loadClass("net.fabricmc.loader.impl.game.minecraft.Hooks").getMethod("findMods", Path.class, Consumer.class);
		@SuppressWarnings("unchecked")
		List<String> configs = (List<String>) findMods.invoke(null, gameDir, (Consumer<URL>) knot::addURL);
		for (String config : configs) {
			System.out.println("[fabric] Mixin config " + config);
			Mixins.addConfiguration(config);
		}
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

		// No preLaunch entrypoints run before the game starts here, unlike in Fabric Loader's Knot
		// launch.
		try {
			knot.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
