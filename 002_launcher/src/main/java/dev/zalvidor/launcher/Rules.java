package dev.zalvidor.launcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Evaluation of the Launchermeta rule system: OS/arch rules decide which
 * libraries and arguments apply, and the classifier/platform names are derived
 * from the properties of the host machine.
 */
final class Rules {

    /**
     * Both properties are read and lower-cased once, at class initialisation, so every check below
     * sees the same values.
     */
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase(Locale.ROOT);
    private static final String OS_ARCH = System.getProperty("os.arch").toLowerCase(Locale.ROOT);

    private Rules() {
    }

    static boolean isWindows() {
        return OS_NAME.contains("win");
    }

    private static String mojangOsName() {
        if (isWindows()) {
            return "windows";
        }
        // Any host whose name contains neither "win" nor "mac" is treated as Linux.
        return OS_NAME.contains("mac") ? "osx" : "linux";
    }

    private static boolean isArm64() {
        return OS_ARCH.equals("aarch64") || OS_ARCH.equals("arm64");
    }

    /** The classifier of this platform's natives. */
    static String nativesClassifier() {
        String os = switch (mojangOsName()) {
            case "windows" -> "windows";
            case "osx" -> "macos";
            default -> "linux";
        };
        // For example, an aarch64 macOS host gives "natives-macos-arm64" and an x86_64 Windows
        // host gives "natives-windows".
        return "natives-" + os + (isArm64() ? "-arm64" : "");
    }

    /** The runtime manifest platform key for the host, preferring arm64 builds on ARM hosts. */
    static String runtimePlatform() {
        return switch (mojangOsName()) {
            case "windows" -> isArm64() ? "windows-arm64" : "windows-x64";
            case "osx" -> isArm64() ? "mac-os-arm64" : "mac-os";
            // Linux has no arm64 variant here, so an ARM Linux host still gets "linux".
            default -> "linux";
        };
    }

    /** Evaluates a rules array; an absent or empty array allows the element. */
    static boolean allowed(JsonArray rules) {
        if (rules == null || rules.isEmpty()) {
            return true;
        }
        // If no rule applies, the element is denied. When several rules apply, the last one
        // decides.
        boolean allowed = false;
        for (JsonElement element : rules) {
            JsonObject rule = element.getAsJsonObject();
            // Rules gated on features never match.
            boolean applies = !rule.has("features")
                    && (!rule.has("os") || osMatches(rule.getAsJsonObject("os")));
            if (applies) {
                allowed = rule.get("action").getAsString().equals("allow");
            }
        }
        return allowed;
    }

    private static boolean osMatches(JsonObject os) {
        if (os.has("name") && !os.get("name").getAsString().equals(mojangOsName())) {
            return false;
        }
        // Only "x86" is compared exactly: an "x86" rule matches only an "x86" host, and any other
        // arch value matches every non-x86 host.
        if (os.has("arch") && os.get("arch").getAsString().equals("x86") != OS_ARCH.equals("x86")) {
            return false;
        }
        // Name and arch are checked before this early return, so a range rule still needs them to
        // match.
        if (os.has("versionRange")) {
            // Only version ranges without an upper bound match.
            JsonObject range = os.getAsJsonObject("versionRange");
            return !range.has("max");
        }
        return true;
    }

    /** Extracts a modern-format argument array with rules applied. */
    static List<String> arguments(JsonArray entries) {
        List<String> result = new ArrayList<>();
        if (entries == null) {
            return result;
        }
        for (JsonElement entry : entries) {
            // Plain strings are always kept. Objects carry rules and a value that is either a
            // string or an array of strings.
            if (entry.isJsonPrimitive()) {
                result.add(entry.getAsString());
                continue;
            }
            JsonObject object = entry.getAsJsonObject();
            if (!allowed(object.getAsJsonArray("rules"))) {
                continue;
            }
            JsonElement value = object.get("value");
            if (value.isJsonArray()) {
                value.getAsJsonArray().forEach(v -> result.add(v.getAsString()));
            } else {
                result.add(value.getAsString());
            }
        }
        return result;
    }
}
