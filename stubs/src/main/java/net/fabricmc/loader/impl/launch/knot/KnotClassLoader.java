// Stand-in for the Fabric loader's Knot class loader: loads the game's and the mods' classes, each through Mixin's transformer.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class KnotClassLoader extends URLClassLoader {
	/** Mixin, ASM, MixinExtras and this launch package stay with the app class loader; the platform's own come from the parent. */
	private static final String[] SHARED = {"java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.asm.",
		"com.llamalad7.mixinextras.", KnotClassLoader.class.getPackageName() + "."};
	private final ClassLoader app = KnotClassLoader.class.getClassLoader();
	IMixinTransformer transformer;

	static {
		registerAsParallelCapable();
	}

	KnotClassLoader(URL[] urls) {
		super("knot", urls, ClassLoader.getPlatformClassLoader());
	}

	@Override
	public void addURL(URL url) {
		super.addURL(url);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		for (String prefix : SHARED) {
			if (name.startsWith(prefix)) return app.loadClass(name);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
				if (bytes == null) return getParent().loadClass(name);
				c = defineClass(name, bytes, 0, bytes.length);
			}
			if (resolve) resolveClass(c);
			return c;
		}
	}

	/** The class file from this loader's own jars and folders, or null. */
	byte[] classBytes(String name) throws ClassNotFoundException {
		URL url = findResource(name.replace('.', '/') + ".class");
		if (url == null) return null;
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}
}
