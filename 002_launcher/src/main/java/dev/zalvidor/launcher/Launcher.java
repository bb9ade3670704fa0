/*
 * Parses the command line, loads fonts, the bundled pack manifest and the saved settings, then
 * runs one mode: update check, checkup report, terminal install, headless offline launch,
 * screenshot rendering, or the Swing window. The update check and checkup work from the bundled
 * manifest, and the later modes use the pack returned by Updater.newestCached. The preview options
 * change only the in-memory settings, before any mode runs. Each mode other than the window
 * returns or exits before the window is scheduled.
 */
package dev.zalvidor.launcher;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Entry point for the Goon Client launcher.
 *
 * <pre>
 *   java -jar zalvidor-launcher.jar                          open the launcher window
 *   java -jar zalvidor-launcher.jar --install [--repair]     install the pack, logging to the terminal
 *   java -jar zalvidor-launcher.jar --launch --dev-offline &lt;name&gt;
 *                                                      install and launch Minecraft as an offline player
 *   java -jar zalvidor-launcher.jar --checkup [--save-report]
 *                                                      scan the install and print a report
 *   java -jar zalvidor-launcher.jar --check-update   check for an update, print the result
 *   java -jar zalvidor-launcher.jar --screenshot &lt;dir&gt;
 *                                                      render every launcher page to PNG files
 *
 *   options: --minecraft-dir &lt;path&gt; (default %APPDATA%/.minecraft), --game-dir &lt;path&gt; (default
 *   %APPDATA%/.zalvidor), --preview-theme Sky|Noir|Aurora|Violet|Mint|Amber|Rose|White,
 *   --preview-backdrop Horizon|Contours|Quiet
 * </pre>
 */
public final class Launcher {
	/**
	 * Design size shared by the window, the screenshot images and LauncherArt's drawing grid.
	 */
	static final int WIDTH = 1000;
	static final int HEIGHT = 620;

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> options = parse(args);
		Draw.loadFonts();
		PackManifest bundled = PackManifest.load(); // the pack compiled into this jar
		// Without APPDATA, the user's home directory is the base, so the defaults become
		// <home>/.minecraft and <home>/.zalvidor.
		String appData = System.getenv().getOrDefault("APPDATA", System.getProperty("user.home"));
		Path minecraftDir = Path.of(options.getOrDefault("minecraft-dir", appData + "/.minecraft"));
		Path gameDir = Path.of(options.getOrDefault("game-dir", appData + "/.zalvidor"));
		// Settings are read from the game directory, so --game-dir also decides which settings
		// load.
		Settings settings = Settings.load(gameDir);
		if (options.containsKey("preview-theme")) {
			// An unknown name falls back to the first theme, so "--preview-theme Foo" stores
			// "Sky".
			settings.theme = LauncherTheme.find(options.get("preview-theme")).name();
		}
		if (options.containsKey("preview-backdrop")) {
			// An unknown style falls back to "Horizon", the first entry of LauncherArt.STYLES.
			settings.backdrop = LauncherArt.style(options.get("preview-backdrop"));
		}

		if (options.containsKey("check-update")) {
			Updater.Result result = Updater.check(gameDir, Updater.newestCached(gameDir, bundled), bundled.version());
			// A new pack is reported before a launcher-too-old result, and "No update" prints only
			// when both are null.
			System.out.println(result.pack() != null ? "Updated to Goon Client " + result.pack().version()
				: result.launcherNeeded() != null ? "Goon Client " + result.launcherNeeded().version() + " needs a newer launcher" : "No update");
			return;
		}
		if (options.containsKey("checkup")) {
			LaunchCheckup.Report report = LaunchCheckup.scan(gameDir, bundled);
			System.out.println(report.text());
			if (options.containsKey("save-report")) {
				LaunchCheckup.save(report, gameDir);
			}
			return;
		}
		// The install, dev launch, screenshot and window modes all use this pack, not the bundled
		// one.
		PackManifest pack = Updater.newestCached(gameDir, bundled);

		if (options.containsKey("install")) {
			var installer = new Installer(pack, minecraftDir, gameDir, settings);
			Installer.Listener terminal = new Installer.Listener() {
				// Holds the last printed status so that repeated progress ticks with the same text
				// print nothing.
				private String last = "";
				@Override
				public void update(String status, double progress) {
					if (!status.equals(last)) {
						// Progress runs from 0 to 1, so 0.42 prints "[ 42%] ...".
						System.out.printf("[%3d%%] %s%n", Math.round(progress * 100), status);
						last = status;
					}
				}
			};
			installer.install(terminal, options.containsKey("repair"));
			return;
		}
		// Both flags are needed, and --launch alone falls through to the window. A bare
		// "--dev-offline" with no value gives the player name "true".
		if (options.containsKey("launch") && options.containsKey("dev-offline")) {
			devLaunch(pack, minecraftDir, gameDir, settings, options.get("dev-offline"));
			return;
		}

		BufferedImage background = null;
		// Null when the resource is absent or unreadable; the frame then keeps its default icon.
		BufferedImage icon = image("/icon.png");
		if (options.containsKey("screenshot")) {
			screenshots(Path.of(options.get("screenshot")), pack, minecraftDir, gameDir, settings, background, icon);
			// Exits rather than returning, which skips the window setup and ends the JVM even if
			// AWT threads started while painting are still running.
			System.exit(0);
		}
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Goon Client Launcher");
			// Must come before the transparent background, because Swing rejects a non-opaque
			// background on a decorated frame.
			frame.setUndecorated(true);
			frame.setBackground(new Color(0, 0, 0, 0));
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			if (icon != null) {
				frame.setIconImages(List.of(icon));
			}
			// The pack and the bundled version are passed separately, so the view can tell a
			// cached update from the jar's own pack.
			frame.setContentPane(new LauncherView(frame, pack, bundled.version(), minecraftDir, gameDir, settings, background, icon));
			frame.setSize(WIDTH, HEIGHT);
			// Runs after setSize so that the centering uses the final window size.
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}

	/** Headless dev launch: install, prepare, then start Minecraft as an offline player. */
	private static void devLaunch(PackManifest pack, Path minecraftDir, Path gameDir, Settings settings, String name) throws Exception {
		Installer.Listener print = new Installer.Listener() {
			private String last = "";
			@Override
			public void update(String status, double progress) {
				// Parenthesized parts are collapsed, so "Downloading (3/120)" and "Downloading
				// (4/120)" compare equal and only the first prints. The full status is still the
				// text that gets printed.
				String shortStatus = status.replaceAll("\\(.*\\)", "(...)");
				if (!shortStatus.equals(last)) {
					System.out.printf("[%3d%%] %s%n", Math.round(progress * 100), status);
					last = shortStatus;
				}
			}
		};
		new Installer(pack, minecraftDir, gameDir, settings).installPack(print, false);
		// The existing Minecraft directory is offered as a seed only when it exists; otherwise the
		// list is empty.
		java.util.List<Path> seeds = java.nio.file.Files.isDirectory(minecraftDir) ? java.util.List.of(minecraftDir) : java.util.List.of();
		GameFiles.LaunchPlan plan = new GameFiles(pack, gameDir.resolve("game-files"), seeds).prepare(print, false);
		// A name-based UUID from "OfflinePlayer:" plus the name, with dashes removed, giving 32
		// hex characters; the same name always yields the same id.
		String uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		var session = new GameLauncher.Session(name, uuid, "0", "legacy");
		Process game = GameLauncher.launch(plan, session, gameDir, settings, pack.version());
		System.out.println("Started Minecraft, pid " + game.pid() + " (output: " + gameDir.resolve("logs").resolve("launcher-output.log") + ")");
	}

	private static void screenshots(Path dir, PackManifest pack, Path minecraftDir, Path gameDir, Settings settings,
			BufferedImage background, BufferedImage icon) throws Exception {
		java.nio.file.Files.createDirectories(dir);
		// No frame, and the pack's own version stands in for the bundled version.
		LauncherView view = new LauncherView(null, pack, pack.version(), minecraftDir, gameDir, settings, background, icon);
		// Sized by hand because the view is never laid out inside a window.
		view.setSize(WIDTH, HEIGHT);
		render(view, dir.resolve("launcher-home.png"));
		// A download in progress.
		view.showDemoProgress(LauncherView.Page.HOME, "Downloading sodium-fabric-0.9.2+mc26.3.jar...", 0.42);
		render(view, dir.resolve("launcher-installing.png"));
		// The mods tab.
		view.showDemoProgress(LauncherView.Page.MODS, null, -1);
		render(view, dir.resolve("launcher-mods.png"));
		view.showPage(LauncherView.Page.APPEARANCE);
		render(view, dir.resolve("launcher-appearance.png"));
		view.showPage(LauncherView.Page.SETTINGS);
		render(view, dir.resolve("launcher-settings.png"));
		// Account states from demo data.
		MicrosoftAuth demo = MicrosoftAuth.demo();
		view.showPage(LauncherView.Page.HOME);
		view.showDemoAccount(demo, null, "C4N7-G00N"); // sign-in in progress, device code on screen
		render(view, dir.resolve("launcher-signin.png"));
		view.showDemoAccount(demo, new MicrosoftAuth.Account("Steve", "0", null, null, 0, null), null);
		render(view, dir.resolve("launcher-signed-in.png"));
	}

	private static void render(LauncherView view, Path file) throws Exception {
		// ARGB keeps the view's transparent areas transparent in the PNG.
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = image.createGraphics();
		view.paint(g);
		Thread.sleep(200); // give animations time to settle, then paint again
		// The second paint goes onto the same image, on top of the first.
		view.paint(g);
		g.dispose();
		ImageIO.write(image, "png", file.toFile());
		System.out.println("Wrote " + file);
	}

	private static BufferedImage image(String path) {
		try (var in = Launcher.class.getResourceAsStream(path)) {
			// Any read failure is swallowed and also gives null.
			return in == null ? null : ImageIO.read(in);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each "--key" takes the next argument as its value unless that argument also starts with
	 * "--"; otherwise the value is "true". Arguments not following a flag are ignored and later
	 * duplicates win. For example, "--game-dir D:/g --repair" gives game-dir=D:/g and repair=true.
	 */
	private static Map<String, String> parse(String[] args) {
		Map<String, String> options = new java.util.HashMap<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("--")) {
				String key = args[i].substring(2);
				options.put(key, i + 1 < args.length && !args[i + 1].startsWith("--") ? args[++i] : "true");
			}
		}
		return options;
	}
}
