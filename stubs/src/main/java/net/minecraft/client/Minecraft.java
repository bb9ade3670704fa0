// Stand-in for net.minecraft.client.Minecraft: the client shell (fields, loop at 20 ticks a second, input lines from standard input).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.debug.DebugScreenEntries;
import net.minecraft.client.gui.components.debug.DebugScreenEntryList;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.StandInWorld;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.tutorial.Tutorial;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
	private static Minecraft instance;

	public final File gameDirectory;
	public final Options options;
	public final Gui gui;
	public final Font font;
	public final KeyboardHandler keyboardHandler;
	public final MouseHandler mouseHandler;
	public final GameRenderer gameRenderer;
	// World side: null until StandInWorld joins a world.
	public LocalPlayer player;
	public ClientLevel level;
	public MultiPlayerGameMode gameMode;
	public HitResult hitResult;
	public Entity crosshairPickEntity;
	public IntegratedServer singleplayerServer;
	public ServerData currentServer;
	public ClientPacketListener connection;

	private final User user;
	private final int windowWidth, windowHeight;
	private Window window;
	private final TextureManager textureManager = new TextureManager();
	private final ShaderManager shaderManager = new ShaderManager();
	private final SoundManager soundManager = new SoundManager();
	private final Tutorial tutorial = new Tutorial();
	private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
	private final DebugScreenEntryList debugEntries = new DebugScreenEntryList();
	private final FramerateLimitTracker framerateLimitTracker = new FramerateLimitTracker();
	private final DeltaTracker deltaTracker = new DeltaTracker();
	private final LanguageManager languageManager = new LanguageManager();
	private final PackRepository packRepository = new PackRepository();
	private final Services services = new Services(new SessionService());
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final Thread gameThread;
	private volatile boolean running = true;
	private boolean loadFinished;
	private boolean paused;
	private int fps = 20;
	private double gpuUtilization;

	public Minecraft(File gameDirectory, User user, int windowWidth, int windowHeight) {
		instance = this;
		this.gameThread = Thread.currentThread();
		this.gameDirectory = gameDirectory;
		gameDirectory.mkdirs();
		this.user = user;
		this.options = new Options(this, gameDirectory);
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
		this.window = new Window(windowWidth, windowHeight, guiScaleFor(options.guiScale().get()));
		this.gameRenderer = new GameRenderer(window);
		this.font = new Font();
		this.keyboardHandler = new KeyboardHandler(this);
		this.mouseHandler = new MouseHandler(this);
		this.gui = new Gui(this);
		net.fabricmc.loader.impl.game.minecraft.Hooks.startClient(gameDirectory, this);
		options.refreshKeyMappings();
		resizeGui();
		gui.setOverlay(new net.minecraft.client.gui.screens.LoadingOverlay());
	}

	/** The GUI scale for the option's value (0 is the largest that leaves at least 320 x 240 GUI units). */
	private int guiScaleFor(int option) {
		int max = 1;
		while (max < 8 && windowWidth / (max + 1) >= 320 && windowHeight / (max + 1) >= 240) max++;
		return option <= 0 ? max : Math.min(option, max);
	}

	public static Minecraft getInstance() {
		return instance;
	}

	// Lifecycle

	public boolean isGameLoadFinished() {
		return loadFinished;
	}

	public boolean isRunning() {
		return running;
	}

	public void stop() {
		running = false;
	}

	public void execute(Runnable task) {
		if (Thread.currentThread() == gameThread) task.run();
		else tasks.add(task);
	}

	void runTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) task.run();
	}

	// Window and frame

	public Window getWindow() {
		return window;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public ShaderManager getShaderManager() {
		return shaderManager;
	}

	public void resizeGui() {
		int scale = guiScaleFor(options.guiScale().get());
		if (scale != window.getGuiScale()) window = new Window(windowWidth, windowHeight, scale);
		if (gui != null) gui.resize();
	}

	public boolean isWindowActive() {
		return window.isFocused();
	}

	public boolean isPaused() {
		return paused;
	}

	public int getFps() {
		return fps;
	}

	/** The share of the last frame's time spent drawing it, in percent (measured while the F3 GPU entry asks for it; else 0). */
	public double getGpuUtilization() {
		return gpuUtilization;
	}

	public FramerateLimitTracker getFramerateLimitTracker() {
		return framerateLimitTracker;
	}

	public DeltaTracker getDeltaTracker() {
		return deltaTracker;
	}

	public DebugScreenOverlay getDebugOverlay() {
		return debugOverlay;
	}

	public InputType getLastInputType() {
		return keyboardHandler.lastInputType;
	}

	public boolean hasShiftDown() {
		return keyboardHandler.shiftDown();
	}

	// Services

	public User getUser() {
		return user;
	}

	public Services services() {
		return services;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public Tutorial getTutorial() {
		return tutorial;
	}

	public LanguageManager getLanguageManager() {
		return languageManager;
	}

	public PackRepository getResourcePackRepository() {
		return packRepository;
	}

	public Path getResourcePackDirectory() {
		return gameDirectory.toPath().resolve("resourcepacks");
	}

	/**
	 * Returns an already completed future and reloads nothing; Minecraft's reloads the resource
	 * packs and completes when that is done.
	 */
	public CompletableFuture<Void> reloadResourcePacks() {
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Always false here; Minecraft's depends on the signed-in account.
	 */
	public boolean allowsTelemetry() {
		return false;
	}

	/**
	 * Always false here; Minecraft's depends on the signed-in account.
	 */
	public boolean isTextFilteringEnabled() {
		return false;
	}

	// World

	public IntegratedServer getSingleplayerServer() {
		return singleplayerServer;
	}

	public boolean hasSingleplayerServer() {
		return singleplayerServer != null;
	}

	public boolean isLocalServer() {
		return singleplayerServer != null;
	}

	public ServerData getCurrentServer() {
		return currentServer;
	}

	public ClientPacketListener getConnection() {
		return connection;
	}

	public void disconnectFromWorld(Component reason) {
		disconnect(new TitleScreen(), false);
	}

	/** Leaves the world, then shows {@code next}. */
	public void disconnect(Screen next, boolean keepResourcePacks) {
		if (level != null || player != null) StandInWorld.disconnect(this);
		gui.setScreen(next);
	}

	// The client loop

	private final ConcurrentLinkedQueue<String> inputLines = new ConcurrentLinkedQueue<>();
	private final List<Integer> tappedKeys = new ArrayList<>();
	private int waitTicks;
	private boolean crashed;

	public boolean crashed() {
		return crashed;
	}

	/** Starts the client: CLIENT_STARTED, the world if given, then 20 ticks a second until quit; CLIENT_STOPPING and options saved at the end. */
	public void run(Path worldFile) {
		gui.setScreen(new net.minecraft.client.gui.screens.TitleScreen());
		loadFinished = true;
		gui.setOverlay(null);
		ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(this);
		if (worldFile != null) {
			StandInWorld.join(this, worldFile);
			if (level != null) gui.setScreen(null);
		}
		startInputReader();
		long next = System.nanoTime();
		int frames = 0;
		long second = System.currentTimeMillis();
		while (running) {
			try {
				renderFrame();
			} catch (RuntimeException | LinkageError e) {
				System.out.println("[crash] The game crashed: " + e);
				e.printStackTrace();
				crashed = true;
				running = false;
			}
			frames++;
			if (System.currentTimeMillis() - second >= 1000) {
				fps = frames;
				frames = 0;
				second = System.currentTimeMillis();
			}
			next += 50_000_000L;
			long sleep = next - System.nanoTime();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
				} catch (InterruptedException e) {
					running = false;
				}
			} else next = System.nanoTime();
		}
		ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
		if (level != null) StandInWorld.disconnect(this);
		gameRenderer.close();
		options.save();
	}

	/** One pass of the loop: queued tasks, an input line, the tick, then the frame (its drawing time measured while the GPU debug entry is on). */
	private void renderFrame() {
		runTasks();
		handleInput();
		tick();
		boolean gpuTiming = debugEntries.isCurrentlyEnabled(DebugScreenEntries.GPU_UTILIZATION);
		long start = System.nanoTime();
		extractFrame();
		// Measures wall-clock time on the CPU as a share of the 50 ms loop period: 10 ms gives
		// 10,000,000 / 500,000 = 20. Minecraft's reads GPU timer queries instead.
		gpuUtilization = gpuTiming ? Math.min(100.0, (System.nanoTime() - start) / 500_000.0) : 0;
	}

	/** Opens the pause screen (with its menu, or without) when no screen is open. */
	public void pauseGame(boolean showMenu) {
		if (gui.screen() == null) gui.setScreen(new PauseScreen(showMenu));
	}

	private void tick() {
		// An open pause screen in singleplayer always pauses here, whereas Minecraft's keeps
		// ticking while the integrated server is opened to LAN.
		paused = singleplayerServer != null && gui.screen() != null && gui.screen().isPauseScreen();
		if (level == null && gui.screen() == null) gui.setScreen(null);
		gui.tick();
		if (level != null && !paused) StandInWorld.tick(this);
		handleKeybinds();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
		// A tapped key ("key" line) is released after the tick that saw it held.
		for (int code : tappedKeys) keyboardHandler.keyPress(window.handle(), InputConstants.RELEASE, new KeyEvent(code, 0, 0));
		tappedKeys.clear();
	}

	private void handleKeybinds() {
		while (options.keyChat.consumeClick()) if (gui.screen() == null) gui.setScreen(new ChatScreen("", false));
		while (options.keyCommand.consumeClick()) if (gui.screen() == null) gui.setScreen(new ChatScreen("/", false));
		while (options.keyInventory.consumeClick()) if (gui.screen() == null && player != null) gui.setScreen(new InventoryScreen(player));
		while (options.keyTogglePerspective.consumeClick())
			options.setCameraType(CameraType.values()[(options.getCameraType().ordinal() + 1) % CameraType.values().length]);
		while (options.keyScreenshot.consumeClick()) screenshot(null);
		while (options.keyUse.consumeClick()) if (gui.screen() == null && gameMode != null) startUseItem();
		while (options.keyDrop.consumeClick()) if (gui.screen() == null && player != null && !player.isSpectator()) player.drop(keyboardHandler.controlDown());
	}

	/** A right click in the world: on the block aimed at, else (when that does nothing) with the held item. */
	private void startUseItem() {
		// Only the main hand and a block target are tried here; Minecraft's tries both hands and
		// also handles an aimed-at entity.
		if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK && gameMode.useItemOn(player, InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS) return;
		gameMode.useItem(player, InteractionHand.MAIN_HAND);
	}

	/** Draws one frame into the main render target's image: the HUD, then the open screen. */
	public void extractFrame() {
		gameRenderer.render(deltaTracker, true);
	}

	private void screenshot(String name) {
		extractFrame();
		if (name != null && !name.endsWith(".png")) name += ".png";
		Screenshot.grab(gameDirectory, name, gameRenderer.mainRenderTarget(), 1, message -> gui.hud.getChat().addMessage(message));
	}

	private void startInputReader() {
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) inputLines.add(line);
			} catch (java.io.IOException e) {
				// Input closed: as at its end.
			}
			inputLines.add("quit");
		}, "Input reader");
		reader.setDaemon(true);
		reader.start();
	}

	/** Adds an input line as if it came from standard input. */
	public void queueInput(String line) {
		inputLines.add(line);
	}

	/** Input lines, one a tick ("wait N" holds them for N ticks). */
	private void handleInput() {
		if (waitTicks > 0) {
			waitTicks--;
			return;
		}
		String line = inputLines.poll();
		if (line == null || line.isBlank()) return;
		try {
			handleInputLine(line.strip());
		} catch (RuntimeException e) {
			System.out.println("[input] " + line + ": " + e);
		}
	}

	private void handleInputLine(String line) {
		if (StandInWorld.handleInput(this, line)) return;
		String[] w = line.split("\\s+");
		long handle = window.handle();
		switch (w[0]) {
			case "quit" -> stop();
			case "wait" -> waitTicks = Integer.parseInt(w[1]);
			case "screenshot" -> screenshot(w.length > 1 ? w[1] : null);
			case "focus", "unfocus" -> window.onFocus(w[0].equals("focus"));
			case "key", "keydown", "keyup" -> {
				int code = Integer.parseInt(w[1]), mods = w.length > 2 ? Integer.parseInt(w[2]) : 0;
				KeyEvent event = new KeyEvent(code, 0, mods);
				if (!w[0].equals("keyup")) keyboardHandler.keyPress(handle, InputConstants.PRESS, event);
				if (w[0].equals("keyup")) keyboardHandler.keyPress(handle, InputConstants.RELEASE, event);
				if (w[0].equals("key")) tappedKeys.add(code);
			}
			case "type" -> (line.length() > 5 ? line.substring(5) : "").codePoints().forEach(c -> keyboardHandler.charTyped(handle, new CharacterEvent(c)));
			case "move" -> moveMouse(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
			case "click" -> {
				MouseButtonInfo button = new MouseButtonInfo(w.length > 3 ? Integer.parseInt(w[3]) : 1, w.length > 4 ? Integer.parseInt(w[4]) : 0);
				moveMouse(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
				mouseHandler.onButton(handle, button, InputConstants.PRESS);
				mouseHandler.onButton(handle, button, InputConstants.RELEASE);
			}
			case "drag" -> {
				MouseButtonInfo button = new MouseButtonInfo(w.length > 5 ? Integer.parseInt(w[5]) : 1, 0);
				double x0 = Double.parseDouble(w[1]), y0 = Double.parseDouble(w[2]), x1 = Double.parseDouble(w[3]), y1 = Double.parseDouble(w[4]);
				moveMouse(x0, y0);
				mouseHandler.onButton(handle, button, InputConstants.PRESS);
				for (int i = 1; i <= 10; i++) moveMouse(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
				mouseHandler.onButton(handle, button, InputConstants.RELEASE);
			}
			case "scroll" -> {
				moveMouse(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
				mouseHandler.onScroll(handle, 0, Double.parseDouble(w[3]));
			}
			// As in the game, chat and commands need a joined world.
			default -> { if (player != null) ChatScreen.sendMessage(this, line); else System.out.println("Not in a world: " + line); }
		}
	}

	/** The pointer to (x, y) in window pixels, with the movement from where it was. */
	private void moveMouse(double x, double y) {
		mouseHandler.onMove(window.handle(), x, y, x - mouseHandler.xpos(), y - mouseHandler.ypos());
	}

	/** Stand-in for com.mojang.blaze3d.platform.FramerateLimitTracker (the project never names the type). */
	public static final class FramerateLimitTracker {
		/**
		 * Does nothing here; Minecraft's records the time of the input so its idle frame-rate
		 * limit lifts.
		 */
		public void onInputReceived() {
		}
	}

	/** Stand-in for net.minecraft.server.Services (the project never names the type). */
	public record Services(SessionService sessionService) {
	}

	/** Stand-in for authlib's session service: joinServer posts the join to the session server at -Dminecraft.api.session.host (standin.cosmetics.CosmeticService serves one). */
	public static final class SessionService {
		public void joinServer(UUID profileId, String accessToken, String serverId) {
			String host = System.getProperty("minecraft.api.session.host", "");
			// Failures throw IllegalStateException here, where authlib's joinServer throws
			// AuthenticationException.
			if (host.isBlank()) throw new IllegalStateException("No session server: start the game with -Dminecraft.api.session.host=URL");
			com.google.gson.JsonObject join = new com.google.gson.JsonObject();
			join.addProperty("accessToken", accessToken);
			join.addProperty("selectedProfile", profileId.toString().replace("-", ""));
			join.addProperty("serverId", serverId);
			java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(host.replaceAll("/+$", "") + "/session/minecraft/join"))
				.header("Content-Type", "application/json").POST(java.net.http.HttpRequest.BodyPublishers.ofString(join.toString())).build();
			int status;
			try (java.net.http.HttpClient http = java.net.http.HttpClient.newHttpClient()) {
				status = http.send(request, java.net.http.HttpResponse.BodyHandlers.discarding()).statusCode();
			} catch (java.io.IOException | InterruptedException e) {
				throw new IllegalStateException("Session server unreachable: " + e.getMessage(), e);
			}
			if (status / 100 != 2) throw new IllegalStateException("Session server refused the join (" + status + ")");
		}
	}
}
