// Stand-in for net.minecraft.client.server.IntegratedServer: the singleplayer world's server (its name, its folder, a command runner).
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer {
	private final WorldData worldData;
	private final Path worldFolder;
	private final ServerLevel overworld;
	private final Commands commands = new Commands();

	public IntegratedServer(String levelName, Path worldFolder, ServerLevel overworld) {
		worldData = new WorldData(levelName);
		this.worldFolder = worldFolder;
		this.overworld = overworld;
	}

	public WorldData getWorldData() { return worldData; }
	public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()); }
	public ServerLevel overworld() { return overworld; }
	public Commands getCommands() { return commands; }
	public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(false); }

	/** Runs the task at once (the stand-in server has no thread of its own). */
	public void execute(Runnable task) { task.run(); }
}
