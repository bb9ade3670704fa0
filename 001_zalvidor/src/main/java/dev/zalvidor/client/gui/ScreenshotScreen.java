/*
 * Browses image files in the game's screenshots folder, either as pages of six thumbnails or as
 * one enlarged preview. Folder scans and image decodes run on one shared background thread. tick()
 * picks up a finished scan and updateImages() polls decodes, so screen state changes only on the
 * render thread. Removing an image moves it into a hidden trash subfolder and pushes an undo
 * entry, and both remove and undo start a rescan. Click areas are rebuilt every frame and matched
 * in panel coordinates.
 */
package dev.zalvidor.client.gui;

import com.mojang.blaze3d.Blaze3D;

import dev.zalvidor.Goon;
import dev.zalvidor.client.gui.render.ScreenshotImage;
import dev.zalvidor.client.gui.render.Shapes;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;


public final class ScreenshotScreen extends Screen implements GoonScreen {
    /**
     * One single-threaded daemon executor is shared by all instances, so scans and decodes run in
     * submission order and never keep the JVM alive.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(Thread.ofPlatform().daemon().name("Goon screenshots").factory());
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm").withZone(ZoneId.systemDefault());
    /**
     * images holds the decoded previews by path; each one is closed when it leaves view.
     */
    private final Screen parent; private final Path folder; private final Map<Path, ScreenshotImage> images = new HashMap<>();
    private final Set<Path> failed = new HashSet<>(); private final List<Hit> hits = new ArrayList<>();
    /**
     * scan is non-null only while a folder read is pending, and remove, undo and previewFile
     * refuse to act during that time.
     */
    private final Deque<Removed> undo = new ArrayDeque<>(); private List<Shot> shots = List.of(); private CompletableFuture<List<Shot>> scan;
    private CompletableFuture<BufferedImage> loading; private Path loadingPath; private Shot selected; private String status = ""; private int page;
    /**
     * init() runs again on every resize, and initialized stops those runs from rescanning;
     * removed() resets it.
     */
    private float scale; private int x; private int y; private boolean initialized;
    public ScreenshotScreen(Screen parent) { super(Component.literal("Screenshots")); this.parent = parent; folder = minecraft.gameDirectory.toPath().resolve("screenshots"); }
    /**
     * Layout uses a 600 by 360 panel centred in scaled space. With width 1920 and scale 2, x =
     * (960 - 600) / 2 = 180.
     */
    @Override protected void init() { scale = Ui.menuScale(width, height); x = (int)(width / scale - 600) / 2; y = (int)(height / scale - 360) / 2; if (!initialized) { initialized = true; refresh(); } }
    /**
     * Does nothing while a scan is already pending.
     */
    public void refresh() { if (scan != null) return; status = "Reading screenshots..."; scan = CompletableFuture.supplyAsync(() -> {
        try { Files.createDirectories(folder); List<Shot> result = new ArrayList<>(); try (DirectoryStream<Path> files = Files.newDirectoryStream(folder)) {
            // Keeps only regular files ending in .png, .jpg or .jpeg, ignoring case and without
            // following links. A file whose time or size can't be read is skipped.
            for (Path file : files) { String name = file.getFileName().toString().toLowerCase(Locale.ROOT); if ((name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) && Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) try { result.add(new Shot(file, Files.getLastModifiedTime(file).toMillis(), Files.size(file))); } catch (IOException ignored) {} }
        } result.sort(Comparator.comparingLong(Shot::time).reversed().thenComparing(s -> s.file.toString())); return result; } catch (IOException exception) { throw new CompletionException(exception); } }, IO); }
    /**
     * After a scan lands, the page is clamped into the new range and a selection whose file
     * vanished is dropped. Previews and failure marks are cleared so that images reload against
     * the fresh listing.
     */
    @Override public void tick() { if (scan != null && scan.isDone()) { try { shots = scan.join(); page = Math.min(page, pages() - 1); if (selected != null && shots.stream().noneMatch(s -> s.file.equals(selected.file))) selected = null;
        status = shots.isEmpty() ? "No screenshots yet. Press F2 in game to take one." : shots.size() + " screenshots · Newest first"; clearImages(); failed.clear(); }
        catch (CompletionException exception) { status = "Couldn't read screenshots. Try Refresh."; Goon.LOGGER.warn("Couldn't scan screenshots", exception); } scan = null; } }
    /**
     * Six shots per page, rounded up, with at least one page: 7 shots give (7 + 5) / 6 = 2 pages
     * and 0 shots give 1.
     */
    private int pages() { return Math.max(1, (shots.size() + 5) / 6); }
    /**
     * With 8 shots, page 1 spans indices 6 to min(12, 8), which is two shots. While a shot is
     * selected, only that shot is visible.
     */
    private List<Shot> visible() { return selected == null ? shots.subList(Math.min(page * 6, shots.size()), Math.min(page * 6 + 6, shots.size())) : List.of(selected); }
    private void updateImages() { List<Path> wanted = visible().stream().map(s -> s.file).toList();
        // A finished decode is kept only if its path is still visible. A failure marks the path so
        // it is not retried until the next scan.
        if (loading != null && loading.isDone()) { try { BufferedImage image = loading.join(); if (wanted.contains(loadingPath)) images.put(loadingPath, new ScreenshotImage(image)); } catch (CompletionException exception) { failed.add(loadingPath); } loading = null; }
        // Closes and evicts previews that are no longer visible, so changing pages frees them.
        images.entrySet().removeIf(entry -> { if (!wanted.contains(entry.getKey())) { entry.getValue().close(); return true; } return false; });
        // Decode one preview at a time on the IO thread
        if (loading == null) for (Path path : wanted) if (!images.containsKey(path) && !failed.contains(path)) { loadingPath = path; loading = CompletableFuture.supplyAsync(() -> { try { return ScreenshotImage.decode(path); } catch (IOException | RuntimeException exception) { throw new CompletionException(exception); } }, IO); break; } }
    /**
     * hits is rebuilt every frame, so only controls drawn in this frame can be clicked. All
     * drawing happens inside the scaled pose pushed here.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) { updateImages(); hits.clear(); graphics.pose().pushMatrix(); graphics.pose().scale(scale, scale);
        Ui.roundOutline(graphics, x, y, x + 600, y + 360, 9, 0xFF26272B, 0xFF18191C); Ui.scaledBold(graphics, font, "Screenshots", x + 18, y + 15, 1.4f, 0xFFF4F5F7); Ui.text(graphics, font, Ui.ellipsize(font, status, 550, false), x + 18, y + 37, 0xFF8B9099);
        button(graphics, "Open folder", x + 361, y + 12, 116, mouseX, mouseY, true, () -> Blaze3D.openPath(folder)); button(graphics, "Refresh", x + 485, y + 12, 97, mouseX, mouseY, scan == null, this::refresh);
        // Cells are spaced 190 by 124 in three columns. Index 4 falls in column 1, row 1, at x +
        // 208, y + 184.
        if (selected == null) { List<Shot> visible = visible(); for (int i = 0; i < visible.size(); i++) { Shot shot = visible.get(i); int cx = x + 18 + i % 3 * 190, cy = y + 60 + i / 3 * 124; boolean hover = Ui.inside(mouseX / scale, mouseY / scale, cx, cy, cx + 184, cy + 116); Shapes.panel(graphics, cx, cy, cx + 184, cy + 116, 5, hover ? 0xFF25262B : 0xFF1E1F23, 0xFF26272B); image(graphics, shot, cx + 4, cy + 4, 176, 88); Ui.text(graphics, font, Ui.ellipsize(font, shot.file.getFileName().toString(), 166, false), cx + 8, cy + 100, 0xFFF4F5F7); hits.add(new Hit(cx, cy, 184, 116, () -> selected = shot)); }
            if (shots.isEmpty()) Ui.text(graphics, font, scan == null ? "Your captures will appear here." : "Loading your library...", x + 192, y + 172, 0xFF8B9099); button(graphics, "Previous", x + 18, y + 319, 90, mouseX, mouseY, page > 0, () -> page--); Ui.text(graphics, font, page + 1 + " / " + pages(), x + 122, y + 327, 0xFF8B9099); button(graphics, "Next", x + 177, y + 319, 75, mouseX, mouseY, page + 1 < pages(), () -> page++); button(graphics, "Undo remove", x + 300, y + 319, 130, mouseX, mouseY, !undo.isEmpty(), this::undoRemove); button(graphics, "Done", x + 438, y + 319, 144, mouseX, mouseY, true, this::onClose);
        } else { image(graphics, selected, x + 18, y + 59, 564, 222); Ui.text(graphics, font, Ui.ellipsize(font, selected.file.getFileName() + "   ·   " + DATE.format(Instant.ofEpochMilli(selected.time)) + "   ·   " + String.format(Locale.ROOT, "%.1f MB", selected.size / 1_048_576D), 560, false), x + 18, y + 293, 0xFF8B9099);
            button(graphics, "Back", x + 18, y + 319, 82, mouseX, mouseY, true, () -> selected = null); button(graphics, "Open image", x + 108, y + 319, 110, mouseX, mouseY, true, () -> Blaze3D.openPath(selected.file)); button(graphics, "Copy path", x + 226, y + 319, 102, mouseX, mouseY, true, () -> { minecraft.keyboardHandler.setClipboard(selected.file.toAbsolutePath().toString()); status = "Image path copied."; }); button(graphics, "Remove", x + 336, y + 319, 110, mouseX, mouseY, true, this::removeSelected); button(graphics, "Undo remove", x + 454, y + 319, 128, mouseX, mouseY, !undo.isEmpty(), this::undoRemove); }
        graphics.pose().popMatrix(); }
    private void image(GuiGraphicsExtractor graphics, Shot shot, int x, int y, int w, int h) { Shapes.rect(graphics, x, y, x + w, y + h, 0xFF2C2E33); ScreenshotImage image = images.get(shot.file);
        // Without a decoded image, the label tells a failed decode apart from one still pending.
        if (image != null) image.draw(graphics, x, y, w, h); else Ui.text(graphics, font, failed.contains(shot.file) ? "Preview unavailable" : "Loading...", x + 8, y + h / 2, 0xFF8B9099); }
    /**
     * Inactive buttons are drawn at 40% alpha and register no hit, so they cannot be clicked.
     * Every hit is 24 units tall.
     */
    private void button(GuiGraphicsExtractor graphics, String label, int bx, int by, int w, int mouseX, int mouseY, boolean active, Runnable action) { Menus.button(graphics, label, bx, by, w, (int)(mouseX / scale), (int)(mouseY / scale), active ? 1 : .4f, Menus.Style.NORMAL); if (active) hits.add(new Hit(bx, by, w, 24, action)); }
    // Moves the file into a trash folder so it can be restored
    public void removeSelected() { if (selected == null || scan != null) return; try { Path trash = folder.resolve(".goon-trash"); Files.createDirectories(trash); Path destination = trash.resolve(UUID.randomUUID() + "-" + selected.file.getFileName()); Files.move(selected.file, destination); undo.push(new Removed(selected.file, destination)); selected = null; refresh(); status = "Moved to screenshots/.goon-trash. Undo remove brings it back."; } catch (IOException exception) { status = "Couldn't remove the image. It may be open in another app."; } }
    /**
     * Restores the most recent removal. The entry is popped only after the move back succeeds, so
     * a failed restore stays on the stack and can be tried again.
     */
    public void undoRemove() { if (undo.isEmpty() || scan != null) return; Removed removed = undo.peek(); try { Files.move(removed.trash, removed.original); undo.pop(); refresh(); } catch (IOException exception) { status = "Couldn't restore: check for a file with the same name."; } }
    /**
     * Matches only against the last completed scan, and returns false while scanning or when the
     * path isn't listed.
     */
    public boolean previewFile(Path file) { if (scan != null) return false; selected = shots.stream().filter(s -> s.file.equals(file)).findFirst().orElse(null); return selected != null; }
    /**
     * Hits are tested in the order they were added, and the first match runs. Event coordinates
     * are divided by scale to reach panel space.
     */
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { if (event.button() == 1) for (Hit hit : hits) if (Ui.inside(event.x() / scale, event.y() / scale, hit.x, hit.y, hit.x + hit.w, hit.y + hit.h)) { hit.action.run(); return true; } return super.mouseClicked(event, doubleClick); }
    /**
     * In grid view, one key code pages forward and the other pages back, clamped to the valid
     * range.
     */
    @Override public boolean keyPressed(KeyEvent event) { if (selected == null && (event.key() == 19 || event.key() == 18)) { page = Math.clamp(page + (event.key() == 18 ? 1 : -1), 0, pages() - 1); return true; } return super.keyPressed(event); }
    /**
     * The first close leaves the single-image view; a second close returns to the parent screen.
     */
    @Override public void onClose() { if (selected != null) selected = null; else minecraft.gui.setScreen(parent); }
    private void clearImages() { images.values().forEach(ScreenshotImage::close); images.clear(); }
    /**
     * Frees the previews and cancels pending tasks without interrupting the shared thread.
     * Resetting initialized makes reopening the screen start a fresh scan.
     */
    @Override public void removed() { clearImages(); if (loading != null) loading.cancel(false); loading = null; if (scan != null) scan.cancel(false); scan = null; initialized = false; }
    /**
     * time is the last-modified time in epoch milliseconds; size is in bytes.
     */
    private record Shot(Path file, long time, long size) {}
    private record Removed(Path original, Path trash) {}
    private record Hit(int x, int y, int w, int h, Runnable action) {}
}
