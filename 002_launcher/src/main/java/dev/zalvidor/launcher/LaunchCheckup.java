/*
 * Inventories the Fabric mod archives in a game directory's mods folder without running them, and
 * produces an advisory report. Each scan uses a fresh instance whose findings, mod list, byte
 * budget, start time and temporary files are shared across the whole recursion. For each root jar,
 * run checks the zip's index by hand, reads its fabric.mod.json and recurses into declared nested
 * jars through temporary copies. It then cross-checks the collected mods for repeated ids and
 * dependencies that nothing in the inventory provides. Temporary files are removed in a finally
 * block, and save writes the report text to a new file.
 */
package dev.zalvidor.launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Explicit, bounded archive inventory. Fabric runtime behaviour remains authoritative. */
final class LaunchCheckup {
  record Finding(String title, String detail) {}
  /**
   * The compact constructor takes an unmodifiable copy, so findings the scanner adds later do not
   * alter a report already built.
   */
  record Report(Instant at, int roots, int candidates, boolean complete, List<Finding> findings) {
    Report { findings = List.copyOf(findings); }
    /**
     * An incomplete check wins over any count. For example, a complete report with 3 findings
     * reads "Review 3 findings".
     */
    String summary() { return !complete ? "Check incomplete" : findings.isEmpty() ? "No archive issues found" : "Review " + findings.size() + " findings"; }
    String text() {
      StringBuilder out = new StringBuilder("Goon Client — Launch Checkup\n").append(at).append('\n').append(summary()).append('\n')
          .append(roots).append(" root archives; ").append(candidates).append(" unique mod candidates.\n\n")
          .append("Advisory inventory only. Fabric decides dependency versions, optional candidates and compatibility at launch.\n")
          .append("No classes executed, mods changed, account details, file paths or logs included.\n\n");
      for (Finding f : findings) out.append("• ").append(f.title()).append("\n  ").append(f.detail()).append("\n\n");
      return out.toString();
    }
  }
  /**
   * The source is a label such as "Pack archive 2 → nested", never a file path; provides and
   * depends hold mod ids only.
   */
  private record Mod(String id, String source, Set<String> provides, Set<String> depends) {}
  private final List<Finding> findings = new ArrayList<>();
  private final List<Mod> mods = new ArrayList<>();
  /**
   * SHA-256 hashes of nested jar bytes across the whole scan, so identical nested jars are
   * inspected once even when different parents carry them.
   */
  private final Set<String> nestedHashes = new HashSet<>();
  /**
   * Nested copies written under temp. Each path is recorded before it is written so that cleanup
   * also covers a failed write.
   */
  private final List<Path> temporary = new ArrayList<>();
  private final long started = System.nanoTime();
  /**
   * The bytes field counts zip entry bytes read against the 192 MiB budget. The complete flag is
   * cleared whenever some part could not be evaluated.
   */
  private long bytes; private int roots; private boolean complete = true; private Path temp;
  private LaunchCheckup() {}

  /**
   * A new instance per call is required because the counters and lists only ever grow.
   */
  static Report scan(Path gameDir, PackManifest pack) { return new LaunchCheckup().run(gameDir, pack); }

  private Report run(Path gameDir, PackManifest pack) {
    try {
      Path folder = gameDir.resolve("mods");
      // Returns before the temp directory exists, which is why the finally block checks temp for
      // null.
      if (!Files.isDirectory(folder)) { add("Nothing installed yet", "Press Play to install the pack, then check again."); return report(); }
      temp = Files.createTempDirectory("goon-checkup-");
      List<Path> jars = new ArrayList<>();
      try (DirectoryStream<Path> files = Files.newDirectoryStream(folder)) {
        int entries = 0;
        // During listing, budget(0) checks only the time and mod limits. More than 4096 entries or
        // 256 jars throws Limit, which the outer catch turns into "Check stopped early".
        for (Path entry : files) { budget(0); if (++entries > 4096) throw new Limit();
          String name = entry.getFileName().toString(); if (name.endsWith(".jar") && !name.startsWith(".")) { jars.add(entry); if (jars.size() > 256) throw new Limit(); } }
      }
      // Sorting makes root numbering follow path order rather than directory-listing order.
      jars.sort(Comparator.naturalOrder());
      if (jars.size() > 256) throw new IOException("limit");
      // Pack-relative paths from the manifest, used only to label each root as a pack or an added
      // archive.
      Set<String> expected = new HashSet<>(pack.overrides());
      pack.files().forEach(f -> expected.add(f.path()));
      for (Path jar : jars) {
        if (Files.isHidden(jar)) continue;
        roots++;
        // For example, the third counted jar whose "mods/<name>" appears in the manifest becomes
        // "Pack archive 3". Hidden jars are skipped and do not advance the count.
        String source = (expected.contains("mods/" + jar.getFileName()) ? "Pack archive " : "Added archive ") + roots;
        try {
          // Attributes are read before and after the scan to detect a file rewritten mid-read.
          // Objects.equals tolerates platforms whose file key is null.
          BasicFileAttributes before = Files.readAttributes(jar, BasicFileAttributes.class);
          if (!before.isRegularFile() || before.size() > 128L * 1024 * 1024) throw new IOException("limit");
          archive(jar, source, 0);
          BasicFileAttributes after = Files.readAttributes(jar, BasicFileAttributes.class);
          if (before.size() != after.size() || !before.lastModifiedTime().equals(after.lastModifiedTime()) || !Objects.equals(before.fileKey(), after.fileKey())) {
            complete = false; add("Files changed during the check", source + " changed. Finish installing, then check again.");
          }
        } catch (Limit e) {
          throw e;
        } catch (Exception e) {
          complete = false; add("Unreadable archive or metadata", source + " could not be inspected. Use Mods folder to review added files, or Repair for the pack.");
        }
      }
      // The client jar is only checked for presence, not inspected.
      Path client = gameDir.resolve(pack.clientJarPath());
      if (!Files.isRegularFile(client)) {
        add("Goon Client is not installed", "Press Play to install the client jar. This check does not install files.");
      }
      // The overrides file is never read, so its mere presence makes the result incomplete.
      if (Files.exists(gameDir.resolve("config/fabric_loader_dependencies.json"))) {
        complete = false; add("Dependency overrides present", "Custom Fabric dependency overrides were not evaluated. Fabric's own launch result is authoritative.");
      }
      // These seeded ids count as available even though no archive supplies them.
      LinkedHashMap<String, List<Mod>> ids = new LinkedHashMap<>(); HashSet<String> available = new HashSet<>(Set.of("minecraft", "java", "fabricloader", "mixinextras"));
      for (Mod mod : mods) { ids.computeIfAbsent(mod.id(), k -> new ArrayList<>()).add(mod); available.add(mod.id()); available.addAll(mod.provides()); }
      // Repeated ids are reported only when the copies come from different root archives, or when
      // at least one copy is not nested. Two nested copies inside "Pack archive 1" give no
      // finding. A root copy plus a nested copy, or nested copies under archives 1 and 2, do give
      // one.
      ids.forEach((id, list) -> { if (list.size() > 1 && (list.stream().map(m -> m.source().replace(" → nested", "")).distinct().count() > 1 || list.stream().anyMatch(m -> !m.source().contains(" → nested")))) add("Multiple candidates: " + id, list.size() + " candidates were found. This can be valid; Fabric selects compatible versions. Review added copies if startup fails."); });
      // Availability covers ids and provides from every inventoried archive, nested ones included.
      // Version predicates are never compared.
      for (Mod mod : mods) for (String dependency : mod.depends()) if (!available.contains(dependency)) add("Dependency not in inventory: " + dependency, "Declared by " + mod.id() + " (" + mod.source() + "). Nested candidates may be optional; this is not a dependency-resolution verdict.");
    } catch (Exception ignored) {
      complete = false; add("Check stopped early", "The folder was unreadable or a safety limit was reached. Close installers and check again. Existing files were retained.");
    } finally {
      // Nested copies must go before the directory, because deleting a non-empty directory fails.
      // Any failed deletion marks the report incomplete.
      for (int i = temporary.size() - 1; i >= 0; i--) try { Files.deleteIfExists(temporary.get(i)); } catch (IOException ignored) { complete = false; }
      if (temp != null) try { Files.deleteIfExists(temp); } catch (IOException ignored) { complete = false; }
    }
    return report();
  }

  private Report report() { return new Report(Instant.now(), roots, mods.size(), complete, findings); }
  /**
   * Findings are capped at 50; anything past the cap only clears complete.
   */
  private void add(String title, String detail) { if (findings.size() < 50) findings.add(new Finding(title, detail)); else complete = false; }

  /**
   * Calling with 0 checks only the limits: 192 MiB of entry bytes read, 512 inventoried mods, and
   * eight seconds since construction.
   */
  private void budget(long n) throws Limit {
    bytes += n;
    if (bytes > 192L * 1024 * 1024 || mods.size() >= 512 || System.nanoTime() - started > 8_000_000_000L) throw new Limit();
  }

  /**
   * Returns null for a missing entry. The allowance is the smaller of the per-entry limit and the
   * remaining budget. Reading one extra byte catches content larger than the declared size. For
   * example, with limit 128 KiB and 100 MiB already read, the allowance is 131072, and getting
   * 131073 bytes throws Limit.
   */
  private byte[] read(ZipFile zip, String name, int limit) throws IOException {
    budget(0); ZipEntry entry = zip.getEntry(name); if (entry == null) return null;
    if (entry.getSize() > limit) throw new Limit();
    long remaining = 192L * 1024 * 1024 - bytes; int allowance = (int) Math.min(limit, remaining);
    if (allowance <= 0) throw new Limit();
    try (InputStream in = zip.getInputStream(entry)) {
      byte[] value = in.readNBytes(allowance + 1); budget(value.length); if (value.length > allowance) throw new Limit(); return value;
    }
  }

  /**
   * Depth 0 marks a root archive. Nesting deeper than 8 levels throws Limit.
   */
  private void archive(Path file, String source, int depth) throws Exception {
    budget(0); if (depth > 8) throw new Limit();
    // The index is checked before ZipFile parses the file.
    validateZipIndex(file);
    try (ZipFile zip = new ZipFile(file.toFile())) {
      byte[] json = read(zip, "fabric.mod.json", 128 * 1024);
      // Missing metadata is reported only for root archives; nested jars without it are skipped
      // silently.
      if (json == null) { if (depth == 0) add("No Fabric metadata", source + " has no fabric.mod.json. It may be for a different loader or a non-mod library."); return; }
      // Nesting is bounded at 64 before Gson parses the text.
      validateJsonDepth(json);
      JsonObject data = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
      String id = data.get("id").getAsString(); if (!validId(id)) throw new IOException("id");
      if (!data.has("version") || !data.get("version").isJsonPrimitive() || !data.getAsJsonPrimitive("version").isString() || data.get("version").getAsString().isBlank() || data.get("version").getAsString().length() > 256) throw new IOException("version");
      if (data.has("environment") && (!data.get("environment").isJsonPrimitive() || !data.getAsJsonPrimitive("environment").isString() || !Set.of("*", "client", "server").contains(data.get("environment").getAsString()))) { complete = false; add("Unsupported environment metadata", source + " requires Fabric's own metadata parser."); return; }
      // Server-only mods are left out of the inventory, so their provides and depends are never
      // counted.
      if (data.has("environment") && data.get("environment").getAsString().equals("server")) return;
      // The schema must equal exactly 1. A value such as 1.5 makes intValueExact throw, which the
      // caller reports as unreadable.
      if (!data.has("schemaVersion") || !data.get("schemaVersion").isJsonPrimitive() || !data.getAsJsonPrimitive("schemaVersion").isNumber() || data.get("schemaVersion").getAsBigDecimal().intValueExact() != 1) {
        complete = false; add("Legacy or newer metadata: " + id, "Only schema 1 is inventoried here. Fabric handles the actual loading rules."); return;
      }
      HashSet<String> provides = new HashSet<>();
      // One malformed alias rejects the whole archive.
      if (data.has("provides")) for (JsonElement alias : data.getAsJsonArray("provides")) { if (!alias.isJsonPrimitive() || !alias.getAsJsonPrimitive().isString()) throw new IOException("alias"); String value = alias.getAsString(); if (!validId(value)) throw new IOException("alias"); provides.add(value); }
      HashSet<String> depends = new HashSet<>();
      // Only the shape of each version predicate is checked; the keys become the dependency ids.
      if (data.has("depends")) for (String value : data.getAsJsonObject("depends").keySet()) { if (!validId(value)) throw new IOException("id"); validatePredicateShape(data.getAsJsonObject("depends").get(value)); depends.add(value); }
      // The parent is recorded before its nested jars, so children follow it in the mod list.
      mods.add(new Mod(id, source, Set.copyOf(provides), Set.copyOf(depends)));
      if (data.has("jars")) for (JsonElement value : data.getAsJsonArray("jars")) {
        String name = value.getAsJsonObject().get("file").getAsString();
        // Rejects absolute paths, backslashes and any ".." segment. For example,
        // "META-INF/jars/../x.jar" fails.
        if (name.length() > 512 || name.startsWith("/") || name.contains("\\") || Arrays.asList(name.split("/")).contains("..")) throw new IOException("path");
        byte[] child = read(zip, name, 48 * 1024 * 1024); if (child == null) { add("Declared nested archive missing: " + id, "Fabric may ignore this candidate; a required dependency could still fail. Check the pack or added mod."); continue; }
        // A repeat of identical bytes is skipped, so the same bundled jar yields one candidate.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(child)); if (!nestedHashes.add(hash)) continue;
        // The index into temporary gives each copy a unique name within this scan.
        Path nested = temp.resolve("nested-" + temporary.size() + ".jar"); temporary.add(nested); Files.write(nested, child);
        archive(nested, source + " → nested", depth + 1);
      }
    }
  }

  /**
   * Locates the end-of-central-directory record within the last 65557 bytes, which is 22 fixed
   * bytes plus the largest possible comment. It searches backwards for a signature whose comment
   * length ends exactly at the end of the file.
   */
  private void validateZipIndex(Path file) throws IOException {
    budget(0);
    try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
      long size = in.length(); if (size < 22) throw new IOException("zip index");
      if (size > 128L * 1024 * 1024) throw new Limit();
      int length = (int) Math.min(size, 65557), at = -1;
      byte[] tail = new byte[length]; in.seek(size - length); in.readFully(tail);
      ByteBuffer end = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
      for (int i = length - 22; i >= 0; i--) if (end.getInt(i) == 0x06054b50 && i + 22 + Short.toUnsignedInt(end.getShort(i + 20)) == length) { at = i; break; }
      if (at < 0) throw new IOException("zip index");
      int count = Short.toUnsignedInt(end.getShort(at + 10)); long bytes = Integer.toUnsignedLong(end.getInt(at + 12)), offset = Integer.toUnsignedLong(end.getInt(at + 16));
      // Rejects multi-disk archives, differing entry counts, ZIP64 marker values, more than 30000
      // entries, and directories over 8 MiB. The directory must also end exactly where the record
      // starts. For example, with size 1000, a 1000-byte tail and the record at 978, offset plus
      // bytes must be 978.
      if (end.getShort(at + 4) != 0 || end.getShort(at + 6) != 0 || Short.toUnsignedInt(end.getShort(at + 8)) != count || count == 65535 || count > 30000 || bytes > 8L * 1024 * 1024 || offset == 4294967295L || offset + bytes != size - length + at) throw new Limit();
      byte[] directory = new byte[(int) bytes]; in.seek(offset); in.readFully(directory);
      ByteBuffer cd = ByteBuffer.wrap(directory).order(ByteOrder.LITTLE_ENDIAN); int pos = 0, actual = 0;
      // Each central header is 46 fixed bytes plus the name, extra and comment lengths. Its
      // disk-start field at offset 34 must be zero, and any overrun or bad signature throws.
      while (pos < directory.length) { budget(0); if (pos + 46 > directory.length || cd.getInt(pos) != 0x02014b50 || ++actual > 30000) throw new IOException("zip entries"); if (cd.getShort(pos + 34) != 0) throw new Limit(); pos += 46 + Short.toUnsignedInt(cd.getShort(pos + 28)) + Short.toUnsignedInt(cd.getShort(pos + 30)) + Short.toUnsignedInt(cd.getShort(pos + 32)); if (pos > directory.length) throw new IOException("zip entries"); }
      // The walked headers must match the declared count exactly.
      if (actual != count) throw new IOException("zip count");
    }
    budget(0);
  }

  /**
   * A valid predicate is either one non-blank string of at most 512 characters, or a non-empty
   * array of at most 32 such strings.
   */
  private static void validatePredicateShape(JsonElement value) throws IOException {
    if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && !value.getAsString().isBlank() && value.getAsString().length() <= 512) return;
    if (!value.isJsonArray() || value.getAsJsonArray().isEmpty() || value.getAsJsonArray().size() > 32) throw new IOException("predicate");
    for (JsonElement item : value.getAsJsonArray()) if (!item.isJsonPrimitive() || !item.getAsJsonPrimitive().isString() || item.getAsString().isBlank() || item.getAsString().length() > 512) throw new IOException("predicate");
  }

  /**
   * Counts brackets outside strings and ignores escaped characters. Working on bytes is sound
   * because every byte of a multibyte UTF-8 character is 0x80 or above and never matches these
   * ASCII marks.
   */
  private static void validateJsonDepth(byte[] json) throws Limit {
    int depth = 0; boolean string = false, escaped = false;
    for (byte ch : json) {
      if (string) { if (escaped) escaped = false; else if (ch == '\\') escaped = true; else if (ch == '"') string = false; }
      else if (ch == '"') string = true;
      else if (ch == '{' || ch == '[') { if (++depth > 64) throw new Limit(); }
      else if (ch == '}' || ch == ']') depth--;
    }
  }

  /**
   * Valid ids are 2 to 64 characters: a lowercase letter, then lowercase letters, digits,
   * underscores or hyphens. A single-letter id such as "a" fails.
   */
  private static boolean validId(String id) { return id != null && id.matches("[a-z][a-z0-9_-]{1,63}"); }
  /**
   * Marks safety limits apart from ordinary read failures.
   */
  private static final class Limit extends IOException {}

  /**
   * The random name and CREATE_NEW mean an existing report is never overwritten.
   */
  static Path save(Report report, Path gameDir) throws IOException {
    Path folder = gameDir.resolve("zalvidor/reports"); Files.createDirectories(folder);
    Path file = folder.resolve("launch-checkup-" + UUID.randomUUID() + ".txt");
    Files.writeString(file, report.text(), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
    return file;
  }
}
