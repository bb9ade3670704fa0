/*
 * Turns a LaunchPlan and Session into a running game process. Values for the ${...} placeholders
 * are gathered in one map. JVM arguments from settings, vanilla and Fabric, plus the log4j flag,
 * are written with the main class to launch-args.txt in the natives directory. Game arguments
 * follow the @file directly on the command line. The process runs in the game folder with its
 * output sent to logs/launcher-output.log.
 */
package dev.zalvidor.launcher;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the game: expands the version profiles' arguments, writes the JVM
 * arguments and main class to a file, and hands {@code java} that one file
 * ({@code java @args.txt}) so the command line stays short.
 */
final class GameLauncher {

    private GameLauncher() {
    }

    /** The player identity a version profile's arguments are rendered with. */
    record Session(String name, String uuid, String accessToken, String userType) {
    }

    /**
     * Matches names of letters and underscores only; group 1 is the name looked up in the values
     * map, group 0 the whole placeholder.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([a-zA-Z_]+)}");

    static Process launch(GameFiles.LaunchPlan plan, Session session, Path gameDir,
            Settings settings, String launcherVersion) throws IOException {
        // The logs folder and natives directory are created first because the output log and the
        // argument file are written into them.
        Files.createDirectories(gameDir.resolve("logs"));
        Files.createDirectories(plan.nativesDir());
        String classpath = String.join(File.pathSeparator,
                plan.classpath().stream().map(Path::toString).toList());

        // Map.ofEntries rejects null values, so every Session field and launcherVersion must be
        // non-null.
        Map<String, String> values = Map.ofEntries(
                Map.entry("auth_player_name", session.name()),
                Map.entry("version_name", plan.versionId()),
                Map.entry("game_directory", gameDir.toAbsolutePath().toString()),
                Map.entry("assets_root", plan.assetsRoot().toAbsolutePath().toString()),
                Map.entry("assets_index_name", plan.assetIndex()),
                Map.entry("auth_uuid", session.uuid()),
                Map.entry("auth_access_token", session.accessToken()),
                Map.entry("clientid", ""),
                Map.entry("auth_xuid", "0"),
                Map.entry("user_type", session.userType()),
                Map.entry("version_type", plan.versionType()),
                Map.entry("natives_directory", plan.nativesDir().toAbsolutePath().toString()),
                Map.entry("launcher_name", "zalvidor"),
                Map.entry("launcher_version", launcherVersion),
                Map.entry("classpath", classpath),
                Map.entry("classpath_separator", File.pathSeparator)
        );

        List<String> jvm = new ArrayList<>();
        // Heap size comes from settings, with -Xms capped at 2: memoryGb 6 gives -Xmx6G -Xms2G and
        // memoryGb 1 gives -Xmx1G -Xms1G.
        jvm.add("-Xmx" + settings.memoryGb + "G");
        jvm.add("-Xms" + Math.min(2, settings.memoryGb) + "G");
        JsonObject vanillaArgs = plan.vanilla().getAsJsonObject("arguments");
        for (String arg : Rules.arguments(vanillaArgs.getAsJsonArray("default-user-jvm"))) {
            // Heap flags from default-user-jvm are dropped so they can't override the two above.
            if (!arg.startsWith("-Xmx") && !arg.startsWith("-Xms")) jvm.add(arg);
        }
        jvm.addAll(Rules.arguments(vanillaArgs.getAsJsonArray("jvm")));
        JsonObject fabricArgs = plan.fabric().getAsJsonObject("arguments");
        if (fabricArgs != null) {
            jvm.addAll(Rules.arguments(fabricArgs.getAsJsonArray("jvm")));
        }
        if (plan.loggingConfig() != null) {
            jvm.add("-Dlog4j.configurationFile=" + plan.loggingConfig().toAbsolutePath());
        }

        List<String> game = new ArrayList<>(Rules.arguments(vanillaArgs.getAsJsonArray("game")));
        if (fabricArgs != null) {
            game.addAll(Rules.arguments(fabricArgs.getAsJsonArray("game")));
        }

        // Each JVM argument goes on its own line, quoted, followed by the main class.
        StringBuilder argfile = new StringBuilder();
        for (String arg : jvm) argfile.append(quote(fill(arg, values))).append('\n');
        // The main class ends the file, so the java launcher treats whatever follows the @file on
        // the command line as program arguments.
        argfile.append(plan.mainClass()).append('\n');
        Path argsPath = plan.nativesDir().resolve("launch-args.txt");
        Files.writeString(argsPath, argfile, StandardCharsets.UTF_8);

        List<String> command = new ArrayList<>();
        command.add(plan.java().toAbsolutePath().toString());
        command.add("@" + argsPath.toAbsolutePath());
        // Game arguments are filled but not quoted, since ProcessBuilder passes each one as a
        // separate argument.
        for (String arg : game) command.add(fill(arg, values));

        // stderr is merged into the same log file, which is truncated on each launch.
        return new ProcessBuilder(command)
                .directory(gameDir.toFile())
                .redirectErrorStream(true)
                // no pipe to drain means the game can never stall on a full buffer
                .redirectOutput(gameDir.resolve("logs").resolve("launcher-output.log").toFile())
                .start();
    }

    /**
     * Unknown names stay as written because the whole match is the default, so ${foo} stays
     * ${foo}. quoteReplacement keeps $ and backslashes in values, such as Windows paths, from
     * being read as group references.
     */
    private static String fill(String arg, Map<String, String> values) {
        Matcher matcher = PLACEHOLDER.matcher(arg);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String value = values.getOrDefault(matcher.group(1), matcher.group(0));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String quote(String arg) {
        // quoted and escaped for the java launcher's argument file syntax
        return "\"" + arg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
