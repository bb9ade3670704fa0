/*
 * Keeps one MicrosoftAuth.Account as pretty-printed JSON in account.json under the game directory.
 * load treats a missing, unreadable or unparsable file as no account, save replaces the file
 * through a temporary sibling, and clear deletes it.
 */
package dev.zalvidor.launcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

final class AccountStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;

    AccountStore(Path gameDir) {
        this.file = gameDir.resolve("account.json");
    }

    MicrosoftAuth.Account load() {
        try {
            if (!Files.isRegularFile(file)) return null;
            return GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), MicrosoftAuth.Account.class);
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    void save(MicrosoftAuth.Account account) throws IOException {
        Files.createDirectories(file.getParent());
        Path temp = file.resolveSibling("account.json.tmp");
        Files.writeString(temp, GSON.toJson(account), StandardCharsets.UTF_8);
        // Writing a temp file and then moving it over the target keeps the old account.json whole
        // if writing fails partway.
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    void clear() throws IOException {
        Files.deleteIfExists(file);
    }
}
