/*
 * Reads and writes small UTF-8 text files. Reads enforce a byte limit, and writes go through a
 * temporary sibling file that replaces the target.
 */
package dev.zalvidor.client.utility;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

public final class LocalFiles {
    private LocalFiles() {
    }

    /**
     * Rejects a limit below 1 or at Integer.MAX_VALUE and above, a missing file, a directory or a
     * symlink, or a file already larger than the limit.
     */
    public static String read(Path path, long limit) throws IOException {
        if (limit < 1L || limit >= Integer.MAX_VALUE || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) || Files.size(path) > limit) {
            throw new IOException("Invalid local file");
        }
        try (InputStream input = Files.newInputStream(path, LinkOption.NOFOLLOW_LINKS)) {
            // Reads one byte past the limit to catch a file that grew after the size check. The
            // decoder rejects malformed UTF-8 with a CharacterCodingException, which is an
            // IOException.
            byte[] bytes = input.readNBytes((int) limit + 1);
            if (bytes.length > limit) throw new IOException("Local file exceeds allowance");
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        }
    }

    /**
     * Writes the text into a uniquely named temporary file next to the target, then moves it over
     * the target, so a reader only ever sees the old or the new content.
     */
    public static void write(Path path, String text) throws IOException {
        Files.createDirectories(path.getParent());
        Path tmp = path.resolveSibling(path.getFileName() + "." + UUID.randomUUID() + ".tmp");
        try {
            Files.writeString(tmp, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            boolean atomic = true;
            // Tries an atomic move first and drops to a plain replacing move if that is
            // unsupported. An access-denied error is retried every 10 ms, and the fifth attempt
            // rethrows it.
            for (int attempt = 0; ; attempt++) {
                try {
                    if (atomic) Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                    else Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
                    return;
                } catch (AtomicMoveNotSupportedException ignored) {
                    atomic = false;
                } catch (AccessDeniedException failed) {
                    if (attempt >= 4) throw failed;
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        throw new IOException("Local save interrupted", interrupted);
                    }
                }
            }
        } finally {
            // After a successful move the temporary file no longer exists, so this only removes
            // leftovers from a failed write.
            Files.deleteIfExists(tmp);
        }
    }
}
