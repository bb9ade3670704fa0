/*
 * Starts one Minecraft client per JVM and gives tests a way to drive it from their own thread.
 * Work is posted to the game's executor and the test thread polls until it finishes. An
 * end-of-tick listener counts ticks so tests can wait for frames, and worlds, input lines and
 * clicks all go in the same way. Every entry point goes through mc(), which starts the game lazily
 * and returns the same instance afterwards. Waits share one 15-second limit and fail early if the
 * render thread has died.
 */
package dev.zalvidor.client;

import dev.zalvidor.client.gui.Ui;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.StandInWorld;
import net.minecraft.network.chat.Component;

/**
 * The stand-in game, started once per test JVM as Main starts it (the mod joins through its fabric.mod.json on the
 * class path, Mod Menu and Xaero's minimap through their jars in its mods folder), running its own loop on a daemon
 * thread. Tests join their own world first, so their order doesn't matter.
 */
public final class TestGame {
	/**
	 * Incremented on the render thread at the end of every client tick and read from test threads,
	 * hence atomic.
	 */
	private static final AtomicLong TICKS = new AtomicLong();
	private static Minecraft mc;
	private static Path dir;
	private static Thread thread;

	private TestGame() {
	}

	/**
	 * Synchronized so concurrent first callers start only one game. If startup throws, mc stays
	 * null and the next call tries again with a new directory and thread.
	 */
	public static synchronized Minecraft mc() {
		if (mc != null) return mc;
		System.setProperty("java.awt.headless", "true");
		// The game reads input lines from standard input; here they come from queueInput only.
		System.setIn(new InputStream() {
			@Override
			public int read() {
				// Blocks the reader until its thread is interrupted, then restores the interrupt
				// flag and reports end of stream, so nothing ever arrives through System.in.
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return -1;
			}
		});
		CompletableFuture<Minecraft> started = new CompletableFuture<>();
		try {
			// A fresh temporary directory under target for each JVM, so nothing from an earlier
			// run is seen; mods, config and world files all go here.
			dir = Files.createTempDirectory(Files.createDirectories(Path.of("target").toAbsolutePath()), "game");
			// Mod Menu's and Xaero's minimap's stand-in jars, as the build leaves them for <game dir>/mods.
			Path mods = Files.createDirectories(dir.resolve("mods"));
			// Throws if the folder is missing, which ends startup through the
			// IllegalStateException below.
			try (var jars = Files.newDirectoryStream(Path.of("../stubs/target/mods"), "*-{modmenu,xaerominimap}.jar")) {
				for (Path jar : jars) Files.copy(jar, mods.resolve(jar.getFileName()));
			}
			thread = new Thread(() -> {
				try {
					Minecraft game = new Minecraft(dir.toFile(), new User("Tester", UUID.nameUUIDFromBytes("OfflinePlayer:Tester".getBytes(StandardCharsets.UTF_8)), "tester-access-token-0123456789"), 854, 480);
					// Registered before the future completes, so no tick after mc() returns goes
					// uncounted.
					ClientTickEvents.END_CLIENT_TICK.register(client -> TICKS.incrementAndGet());
					started.complete(game);
					game.run(null);
				} catch (Throwable e) {
					// Only failures before complete take effect here; a crash inside run ends the
					// thread instead, which await then reports.
					started.completeExceptionally(e);
				}
			}, "Render thread");
			// Daemon, so the blocking game loop doesn't keep the JVM alive after the tests end.
			thread.setDaemon(true);
			thread.start();
			mc = started.get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException("The stand-in game didn't start", e);
		}
		// Callers get a game that has already ticked twice.
		ticks(2);
		return mc;
	}

	public static Path dir() {
		// Starts the game first, so dir is set before it is returned.
		mc();
		return dir;
	}

	/** Runs {@code task} on the game thread between two frames and returns its result. */
	public static <T> T call(Callable<T> task) {
		CompletableFuture<T> result = new CompletableFuture<>();
		mc().execute(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		try {
			// Polling instead of a blocking get lets a dead game thread or the 15-second limit end
			// the wait.
			await(result::isDone, "the game thread");
			return result.get();
		} catch (ExecutionException e) {
			// Runtime exceptions and errors from the task, assertion failures included, are
			// rethrown unchanged; checked ones are wrapped.
			if (e.getCause() instanceof RuntimeException r) throw r;
			if (e.getCause() instanceof Error r) throw r;
			throw new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void run(Runnable task) {
		call(() -> {
			task.run();
			return null;
		});
	}

	/** Lets {@code n} client ticks (and their frames) pass. */
	public static void ticks(int n) {
		// For example, with TICKS at 100 and n 2, this waits until the counter reaches 102.
		long target = TICKS.get() + n;
		await(() -> TICKS.get() >= target, n + " ticks");
	}

	public static void await(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 15_000;
		while (!condition.getAsBoolean()) {
			// thread is null only before the first mc(). A dead render thread fails the wait at
			// once rather than after the timeout.
			if (thread != null && !thread.isAlive()) throw new AssertionError("The game stopped (crashed: " + mc.crashed() + ") while waiting for " + what);
			if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Joins the world described by {@code json} (StandInWorld's keys), with no screen open. */
	public static void join(String json) {
		try {
			// The JSON goes to a temp file in the game directory because StandInWorld.join takes a
			// path.
			Path file = Files.writeString(Files.createTempFile(dir(), "world", ".json"), json);
			run(() -> {
				StandInWorld.join(mc, file);
				mc.gui.setScreen(null);
			});
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Feeds input lines as standard input would (one a tick) and returns the chat lines they added, oldest first. */
	public static List<String> input(String... lines) {
		// Clearing first makes the returned list hold only lines added by this input.
		run(() -> mc.gui.hud.getChat().clearMessages(false));
		long start = TICKS.get();
		for (String line : lines) mc.queueInput(line);
		// One tick per line plus two more; for one line queued at tick 50, this waits until tick
		// 53.
		await(() -> TICKS.get() >= start + lines.length + 2, "input " + String.join(" | ", lines));
		List<String> chat = new ArrayList<>();
		// addFirst reverses the order messages() gives, so the result is oldest first.
		for (Component message : call(() -> mc.gui.hud.getChat().messages())) chat.addFirst(message.getString());
		return chat;
	}

	public static Screen screen() {
		return call(() -> mc.gui.screen());
	}

	/** A click on the open Goon menu screen at (dx, dy) in its panel of {@code w} x {@code h}, centred as the Goon screens centre it. */
	public static void clickPanel(int w, int h, double dx, double dy, int button) {
		Screen screen = screen();
		float scale = Ui.menuScale(screen.width, screen.height);
		// The cast applies to the difference before the integer halving; with screen.width 427,
		// scale 1 and w 200, x is 113.
		int x = (int) (screen.width / scale - w) / 2, y = (int) (screen.height / scale - h) / 2;
		// Converts panel units to window pixels; continuing the example with a GUI scale of 2, dx
		// 10 clicks at pixel 246.
		double pixels = scale * mc.getWindow().getGuiScale();
		input("click " + (x + dx) * pixels + " " + (y + dy) * pixels + " " + button);
	}
}
