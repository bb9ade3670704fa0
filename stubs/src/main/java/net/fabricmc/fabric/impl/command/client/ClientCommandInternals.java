// Stand-in for Fabric API's client command plumbing: runs a chat line that starts with '/' through the client dispatcher.
package net.fabricmc.fabric.impl.command.client;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class ClientCommandInternals {
	private static CommandDispatcher<FabricClientCommandSource> dispatcher;

	private ClientCommandInternals() {
	}

	/** The client dispatcher, built on first use by firing ClientCommandRegistrationCallback. */
	public static synchronized CommandDispatcher<FabricClientCommandSource> getDispatcher() {
		if (dispatcher == null) {
			dispatcher = new CommandDispatcher<>();
			// Fired once with a null build context; Fabric API fires it again on each join with a
			// context built from that world's registries.
			ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
		}
		return dispatcher;
	}

	/**
	 * Runs {@code command} (a leading '/' is dropped). Answers and errors go to the chat (and so to standard output);
	 * false when no client command has that name (the error is reported all the same).
	 */
	public static boolean executeCommand(String command) {
		if (command.startsWith("/")) command = command.substring(1);
		FabricClientCommandSource source = new Source();
		CommandDispatcher<FabricClientCommandSource> dispatcher = getDispatcher();
		ParseResults<FabricClientCommandSource> parse = dispatcher.parse(command, source);
		boolean known = !parse.getContext().getNodes().isEmpty();
		try {
			// Unknown commands get an error in chat here too; Fabric API stays silent for them and
			// returns false so the line goes on to the server.
			dispatcher.execute(parse);
		} catch (CommandSyntaxException e) {
			source.sendError(Component.literal(e.getMessage()));
		} catch (RuntimeException e) {
			source.sendError(Component.literal("An unexpected error occurred trying to execute that command: " + e));
		}
		return known;
	}

	/** Completions for a partly typed line (without the leading '/'), e.g. for the chat screen's Tab. */
	public static List<String> suggest(String partial) {
		if (partial.startsWith("/")) partial = partial.substring(1);
		CommandDispatcher<FabricClientCommandSource> dispatcher = getDispatcher();
		return dispatcher.getCompletionSuggestions(dispatcher.parse(partial, new Source())).join()
			.getList().stream().map(Suggestion::getText).toList();
	}

	private static final class Source implements FabricClientCommandSource {
		@Override
		public void sendError(Component message) {
			post(Component.literal("").append(message).withStyle(ChatFormatting.RED));
		}

		@Override
		public LocalPlayer getPlayer() {
			return Minecraft.getInstance().player;
		}

		/** Into the game's chat (which also prints it as "[chat] <text>"); printed here when there is no chat yet. */
		private static void post(Component message) {
			Minecraft mc = Minecraft.getInstance();
			if (mc != null && mc.gui != null) mc.gui.hud.getChat().addServerSystemMessage(message);
			else System.out.println("[chat] " + message.getString());
		}
	}
}
