/*
 * Turns changelog markdown into display entries. A pack's own changelogText is parsed first, and
 * the bundled /CHANGELOG.md resource is used when the pack has none or it yields no entries. Only
 * lines marked [+] or [-] are kept, and parsing stops at the first heading that follows collected
 * entries.
 */
package dev.zalvidor.launcher;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Changelog {

    record Entry(boolean added, String text) {}

    private Changelog() {}

    static List<Entry> latest() {
        try (InputStream in = Changelog.class.getResourceAsStream("/CHANGELOG.md")) {
            return in == null ? new ArrayList<>() : parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    static List<Entry> forPack(PackManifest pack) {
        String text = pack.changelogText();
        List<Entry> entries = text != null ? parse(text) : List.of();
        // A pack whose text parses to nothing falls back to the bundled file.
        return entries.isEmpty() ? latest() : entries;
    }

    static List<Entry> parse(String text) {
        List<Entry> entries = new ArrayList<>();
        boolean inSection = false;
        for (String raw : text.split("\n")) {
            String line = raw.strip();
            if (line.startsWith("# ") || line.startsWith("## ")) {
                // A heading ends parsing only once entries exist, so empty sections are skipped:
                // "# v2", "## v1", "[+] x" still yields x.
                if (inSection && !entries.isEmpty()) break;
                inSection = true;
            } else if (line.startsWith("[+]") || line.startsWith("[-]")) {
                // added is true only for [+], and the three-character marker is cut off before the
                // markup is cleaned.
                entries.add(new Entry(line.startsWith("[+]"), clean(line.substring(3))));
            }
        }
        return entries;
    }

    private static String clean(String text) {
        return text.replace("**", "").replace("`", "").strip();
    }
}
