/*
 * Draws the whole launcher by hand in one Swing component, and lets the mouse and keyboard act on
 * what was just drawn. On each paint the sidebar, the current page, the window buttons and an
 * optional sign-in popup are drawn in that order, and each clickable region is added to a hit list
 * that the mouse and key listeners read until the next paint. Slow work runs on daemon threads
 * that write volatile fields, which the next repaint picks up: file scans, the checkup, install
 * and launch, sign-in, the skin download and update checks. A pack swap goes through applyUpdate,
 * and workers compare the pack and a generation counter they captured before publishing, so
 * results for an older pack are dropped.
 */
package dev.zalvidor.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.accessibility.AccessibleContext;
import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Nearly all state here is read by the paint code on the event thread. Fields marked volatile are
 * also written by the worker threads started from the action methods.
 */
final class LauncherView extends JComponent {
    /**
     * Width of the sidebar in pixels. Page content starts at SIDEBAR + MARGIN + 20 = 244, and the
     * wheel handler's x test uses the same offsets, so changing either moves both the layout and
     * the scroll regions.
     */
    private static final int SIDEBAR = 210;
    private static final int MARGIN = 14;

    /**
     * The declaration order sets the sidebar order, because drawSidebar loops over values(). Rows
     * start at y = 106 and are 44 px apart, so HOME covers y 106 to 144 and CHECKUP covers y 282
     * to 320.
     */
    enum Page {
        HOME("Home"),
        MODS("Mods"),
        APPEARANCE("Appearance"),
        SETTINGS("Settings"),
        CHECKUP("Checkup");

        final String label;

        Page(String label) {
            this.label = label;
        }
    }

    private final JFrame frame;
    /**
     * Only applyUpdate replaces the pack, on the event thread. Workers copy it into a local
     * `expected` and publish their results only if `pack == expected` still holds by identity.
     */
    private volatile PackManifest pack;
    private final String launcherVersion;
    /**
     * Holds an update that arrived while an install or a game was running. start() applies it
     * before the next install begins.
     */
    private volatile PackManifest pendingPack;
    /**
     * Set by the update-check thread when the pack needs a newer launcher. Once set, the Home page
     * shows a download notice.
     */
    private volatile Updater.Release launcherUpdate;
    private final Path minecraftDir;
    private final Path gameDir;
    private final Settings settings;
    /**
     * Replaced together with the pack in applyUpdate. Workers therefore capture it alongside the
     * pack, so one scan never mixes an old installer with a new manifest.
     */
    private volatile Installer installer;
    /**
     * A null value means Microsoft sign-in is not configured. directLaunch() is then false, no
     * account is loaded, and Play goes through the official launcher.
     */
    private MicrosoftAuth auth;
    private final AccountStore accounts;
    private final Path store;
    /**
     * The existing Minecraft directory is passed to GameFiles as a seed source. The list is empty
     * when that directory does not exist at construction time.
     */
    private final List<Path> seeds;
    private volatile MicrosoftAuth.Account account;
    private volatile BufferedImage face;
    private volatile boolean loginOpen;
    /**
     * Polled through a supplier by waitForDeviceCode. Setting it from Escape or Cancel ends the
     * background sign-in wait.
     */
    private volatile boolean loginCancelled;
    private volatile MicrosoftAuth.DeviceCode loginCode;
    private volatile String loginStatus;
    private volatile boolean loginFailed;
    private volatile List<Changelog.Entry> changelog;
    private final Timer repaintTimer;
    private final Timer statusTimer;
    private volatile InstallationStatus installation;
    /**
     * Lets only one installation scan run at a time. Calls from the status timer that arrive while
     * a scan is running simply return.
     */
    private final AtomicBoolean scanning = new AtomicBoolean();
    /**
     * Set by animate() whenever any value has not yet reached its target, and cleared at the start
     * of each paint. The repaint timer reads it to stay at 16 ms until every transition has
     * finished.
     */
    private boolean animationsSettling;
    private long lastRepaint;

    private final BufferedImage icon;
    private BufferedImage background;
    private String backgroundKey = "";
    private final Map<String, BufferedImage> themeThumbs = new HashMap<>();
    /**
     * Index into hits for Tab navigation, with -1 meaning none. The list is rebuilt each paint in
     * the same draw order, so an index keeps pointing at the same control while the page layout
     * stays the same.
     */
    private int keyboardFocus = -1;
    private String appearanceStatus = "Launcher appearance only. Your in-game theme stays as you set it.";
    private final long motionStart = System.nanoTime();

    /**
     * Current eased value per animation key, for example "nav:HOME" or "toggle:close". Keys are
     * never removed, so the map grows by one entry per distinct label or key ever drawn.
     */
    private final Map<String, Float> animations = new HashMap<>();
    /**
     * Rebuilt on every paint. Later entries were drawn on top of earlier ones, which is why
     * mousePressed searches the list backwards.
     */
    private final List<Hit> hits = new ArrayList<>();

    private long lastFrame = System.nanoTime();
    /**
     * Seconds since the previous paint, capped at 0.1. It drives every eased value, so a long idle
     * gap cannot make animations jump.
     */
    private float frameSeconds;

    private Point mouse = new Point(-1, -1);
    private Point dragOffset;
    private boolean draggingMemory;
    private int memoryTrackX;
    private int memoryTrackWidth;
    /**
     * modsScroll eases toward modsScrollTarget. modsContentHeight is measured on the previous
     * frame and used to clamp the target on the next one.
     */
    private float modsScroll;
    private float modsScrollTarget;
    private int modsContentHeight;

    private Page page = Page.HOME;

    // Progress state. `status == null` means "show the pack summary".
    private volatile boolean busy;
    private volatile String status;
    /**
     * A value below zero hides the progress bar. Otherwise it is a fraction from 0 to 1 of the
     * install or launch.
     */
    private volatile double progress = -1;
    private volatile boolean failed;
    private volatile boolean gameRunning;
    private volatile LaunchCheckup.Report checkup;
    private volatile boolean checking;
    private volatile String checkupStatus =
            "Local inspection only. Nothing is uploaded or changed.";
    private float checkupScroll;
    /**
     * Incremented for every checkup run and by invalidateCheckup. A finished scan publishes only
     * if its captured number still matches, so an older run or an invalidated run cannot overwrite
     * newer state.
     */
    private long inspectionGeneration;

    LauncherView(JFrame frame, PackManifest pack, String launcherVersion, Path minecraftDir,
                 Path gameDir, Settings settings, BufferedImage backgroundSource,
                 BufferedImage icon) {
        this.frame = frame;
        this.pack = pack;
        this.launcherVersion = launcherVersion;
        this.minecraftDir = minecraftDir;
        this.gameDir = gameDir;
        this.settings = settings;
        // The theme is applied before the icon is built, so the window icon uses the saved theme's
        // accent colour.
        Draw.theme(LauncherTheme.find(settings.theme));
        if (frame != null) {
            frame.setIconImage(LauncherArt.icon(Draw.ACCENT));
        }
        // The installer is created before the canPlay check below, because that check asks the
        // installer whether the official launcher exists.
        installer = new Installer(pack, minecraftDir, gameDir, settings);
        changelog = Changelog.forPack(pack);
        installation = InstallationStatus.pending(pack);
        this.icon = icon;

        this.auth = MicrosoftAuth.configured();
        this.accounts = new AccountStore(gameDir);
        this.store = gameDir.resolve("game-files");
        this.seeds = Files.isDirectory(minecraftDir) ? List.of(minecraftDir) : List.of();
        // Stored accounts are loaded only when sign-in is configured. Without auth, account stays
        // null and drawAccount shows the official-launcher hint instead.
        this.account = auth != null ? accounts.load() : null;
        loadFace();

        // Play is possible either by launching directly or through a detected official launcher.
        // If neither works, the status line starts as an error in the failure colour instead of
        // the pack summary.
        boolean canPlay = directLaunch() || installer.minecraftLauncherFound();
        status = canPlay ? null : "Minecraft Launcher not found";
        failed = !canPlay;
        setOpaque(false);
        // Without a frame, the constructor does not check for updates and addNotify does not start
        // the timers.
        if (settings.autoUpdate && frame != null) {
            checkForUpdates();
        }

        var input = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                mouse = e.getPoint();
                // The tooltip comes from the first hit under the pointer that has a non-blank
                // label, searched in draw order. Clicks search in reverse order, so the two can
                // differ where regions overlap.
                setToolTipText(hits.stream().filter(hit -> hit.contains(e.getX(), e.getY()))
                        .map(Hit::label).filter(label -> !label.isBlank())
                        .findFirst().orElse(null));
                boolean overHit = hits.stream().anyMatch(h -> h.contains(e.getX(), e.getY()));
                setCursor(Cursor.getPredefinedCursor(overHit ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
                wakeAnimation();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mouse = new Point(-1, -1);
                wakeAnimation();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) return;
                // Last one wins, since popups and buttons are drawn over others.
                for (int i = hits.size() - 1; i >= 0; i--) {
                    Hit hit = hits.get(i);
                    if (hit.contains(e.getX(), e.getY())) {
                        requestFocusInWindow();
                        keyboardFocus = -1;
                        hit.action.run();
                        repaint();
                        return;
                    }
                }
                // A press that hits nothing in the top 46 px starts a window drag. mouseDragged
                // then keeps the grab point under the cursor by moving the frame to the screen
                // position minus this offset.
                if (e.getY() < 46 && frame != null) {
                    dragOffset = e.getPoint();
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                mouse = e.getPoint();
                if (draggingMemory) {
                    setMemoryFromMouse(e.getX());
                    wakeAnimation();
                } else if (dragOffset != null && frame != null) {
                    Point screen = e.getLocationOnScreen();
                    frame.setLocation(screen.x - dragOffset.x, screen.y - dragOffset.y);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // The memory value changes on every drag event but is saved once, when the drag
                // ends.
                if (draggingMemory) {
                    draggingMemory = false;
                    settings.save(gameDir);
                }
                dragOffset = null;
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Each wheel notch moves the checkup list 38 px immediately, but only inside its
                // clipped area. On Mods, each notch adds 40 px to the target and the paint eases
                // toward it. drawCheckup and drawMods clamp both values.
                if (page == Page.CHECKUP && e.getX() > SIDEBAR + MARGIN + 14 && e.getY() >= 232 && e.getY() < getHeight() - 45) {
                    checkupScroll += (float) e.getPreciseWheelRotation() * 38f;
                    wakeAnimation();
                }
                if (page == Page.MODS && e.getX() > SIDEBAR + MARGIN + 14 && e.getY() >= 140 && e.getY() < getHeight() - 24) {
                    modsScrollTarget += (float) e.getPreciseWheelRotation() * 40f;
                    wakeAnimation();
                }
            }
        };
        addMouseListener(input);
        addMouseMotionListener(input);
        addMouseWheelListener(input);
        setFocusable(true);
        getAccessibleContext().setAccessibleName("Goon Client launcher");
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                // Tab moves forward and Shift+Tab moves backward, wrapping around. With 5 hits and
                // focus on 4, Tab gives floorMod(5, 5) = 0. From no focus, Shift+Tab starts at 4.
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_TAB && !hits.isEmpty()) {
                    keyboardFocus = keyboardFocus < 0 ? (e.isShiftDown() ? hits.size() - 1 : 0)
                            : Math.floorMod(keyboardFocus + (e.isShiftDown() ? -1 : 1), hits.size());
                    e.consume();
                    repaint();
                } else if ((e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER
                        || e.getKeyCode() == java.awt.event.KeyEvent.VK_SPACE)
                        && keyboardFocus >= 0 && keyboardFocus < hits.size()) {
                    Hit hit = hits.get(keyboardFocus);
                    // The memory slider's hit is recognised by its left edge (memoryTrackX - 10).
                    // Its action would start a mouse drag, so Enter or Space instead raises memory
                    // by 1 GB, up to 16, and saves.
                    if (page == Page.SETTINGS && hit.x1 == memoryTrackX - 10) {
                        settings.memoryGb = Math.min(16, settings.memoryGb + 1);
                        settings.save(gameDir);
                    } else {
                        hit.action.run();
                    }
                    e.consume();
                    repaint();
                } else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
                    if (loginOpen) {
                        loginCancelled = true;
                        loginOpen = false;
                    } else {
                        navigate(Page.HOME);
                    }
                    repaint();
                }
            }
        });
        // Without this call, Swing would take Tab and Shift+Tab for focus traversal, and
        // keyPressed would never see them.
        setFocusTraversalKeysEnabled(false);

        // While something moves, the timer repaints every 16 ms. Motion means ambient lights in an
        // active window, unfinished animations, a memory drag or mod scrolling. Otherwise it drops
        // to 250 ms and repaints at most four times a second. It does nothing while the frame is
        // hidden or minimised.
        repaintTimer = new Timer(16, e -> {
            if (frame == null || !frame.isShowing() || (frame.getExtendedState() & Frame.ICONIFIED) != 0) {
                return;
            }
            long now = System.nanoTime();
            boolean moving = frame.isActive() && settings.ambientMotion
                    || animationsSettling || draggingMemory || Math.abs(modsScrollTarget - modsScroll) > .1f;
            // Repaint settled frames only every 250ms.
            ((Timer) e.getSource()).setDelay(moving ? 16 : 250);
            if (moving || now - lastRepaint >= 250_000_000L) {
                lastRepaint = now;
                repaint();
            }
        });
        // Every 2.5 seconds the installed files are rescanned, so the mod badges and summary
        // follow changes made outside the launcher.
        statusTimer = new Timer(2500, e -> refreshInstallation());
        refreshInstallation();
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        // The accessible context is created on first request, so the accessible name set in the
        // constructor is kept on a single instance.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJComponent() {};
        }
        return accessibleContext;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The timers run only while the component is displayable and a frame exists. removeNotify
        // stops them, so a detached view stops repainting and scanning.
        if (frame != null) {
            repaintTimer.start();
            statusTimer.start();
            refreshInstallation();
        }
    }

    @Override
    public void removeNotify() {
        repaintTimer.stop();
        statusTimer.stop();
        super.removeNotify();
    }

    /**
     * lastFrame is moved back 16 ms so the next paint sees at least one frame's worth of time and
     * animations move at once. If the timer was idling at 250 ms, a restart makes the faster rate
     * take effect now instead of after the pending delay.
     */
    private void wakeAnimation() {
        lastFrame = System.nanoTime() - 16_000_000L;
        animationsSettling = true;
        boolean idle = repaintTimer.getDelay() > 16;
        repaintTimer.setDelay(16);
        if (idle && repaintTimer.isRunning()) {
            repaintTimer.restart();
        }
        repaint();
    }

    /** Rescan files off the UI thread without overwriting a newer pack. */
    private void refreshInstallation() {
        if (!scanning.compareAndSet(false, true)) {
            return;
        }
        PackManifest expected = pack;
        Installer checker = installer;
        // The pack and installer are captured before the thread starts. The result is applied on
        // the event thread only if the pack has not been replaced in the meantime, so a scan of an
        // old pack is dropped.
        Thread worker = new Thread(() -> {
            try {
                InstallationStatus snapshot = InstallationStatus.scan(expected, checker, gameDir);
                SwingUtilities.invokeLater(() -> {
                    if (pack == expected) {
                        installation = snapshot;
                        repaint();
                    }
                });
            } catch (RuntimeException ignored) {
                // The finally block always releases the scan slot.
            } finally {
                scanning.set(false);
            }
        }, "Goon installation status");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        long now = System.nanoTime();
        // For example, a 40 ms gap gives 0.04 seconds, while a gap of several seconds after idling
        // is capped at 0.1.
        frameSeconds = Math.min(.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        // Hits are cleared before anything is drawn. The draw order below therefore sets both the
        // hit order and which region wins on overlap.
        hits.clear();
        animationsSettling = false;
        Graphics2D g = (Graphics2D) graphics.create();
        Draw.quality(g);
        int w = getWidth(), h = getHeight();
        // Rounded window corners with an 18 px radius. Everything drawn afterwards is clipped to
        // this shape.
        g.setClip(Draw.round(0, 0, w, h, 18));

        drawBackground(g, w, h);
        drawSidebar(g, h);
        switch (page) {
            case HOME -> drawHome(g, w, h);
            case MODS -> drawMods(g, w, h);
            case APPEARANCE -> drawAppearance(g, w, h);
            case SETTINGS -> drawSettings(g, w, h);
            case CHECKUP -> drawCheckup(g, w, h);
        }
        drawWindowButtons(g, w);
        // drawLogin clears the hit list first, so while the popup is open only its own buttons
        // respond to clicks or Tab.
        if (loginOpen) drawLogin(g, w, h);
        if (keyboardFocus >= 0 && keyboardFocus < hits.size()) {
            Hit hit = hits.get(keyboardFocus);
            g.setStroke(new BasicStroke(1.5f));
            g.setColor(Draw.ACCENT);
            g.draw(Draw.round(hit.x1 - 2, hit.y1 - 2, hit.x2 - hit.x1 + 4, hit.y2 - hit.y1 + 4, 8));
        }
        g.dispose();
    }

    private void drawBackground(Graphics2D g, int w, int h) {
        var theme = LauncherTheme.find(settings.theme);
        Draw.theme(theme);
        // The backdrop is regenerated only when the theme, backdrop style or component size
        // changes. The key string captures all four, so an ordinary repaint reuses the cached
        // image.
        String key = theme.name() + ":" + settings.backdrop + ":" + w + ":" + h;
        if (!key.equals(backgroundKey)) {
            background = LauncherArt.background(theme, settings.backdrop, w, h);
            backgroundKey = key;
        }
        g.drawImage(background, 0, 0, null);

        // Nine 2-pixel dots drift along sine paths. For example, dot 0 sits near 28% of the width
        // and 15% of the height and moves by up to 9 px and 7 px. They are skipped for the "Quiet"
        // backdrop and while the window is inactive.
        if (settings.ambientMotion && !settings.backdrop.equals("Quiet")
                && (frame == null || frame.isActive())) {
            double time = (System.nanoTime() - motionStart) / 1_000_000_000.0;
            g.setColor(Draw.alpha(Draw.ACCENT_2, .13f));
            for (int i = 0; i < 9; i++) {
                double px = w * (.28 + i * .082) + Math.sin(time * .11 + i) * 9;
                double py = h * (.15 + i % 3 * .085) + Math.sin(time * .17 + i * .9) * 7;
                g.fill(new java.awt.geom.Ellipse2D.Double(px, py, 2, 2));
            }
        }
    }

    private void drawSidebar(Graphics2D g, int h) {
        Draw.glass(g, MARGIN, MARGIN, SIDEBAR - MARGIN, h - MARGIN * 2, 16, .62f);
        if (icon != null) {
            LauncherArt.mark(g, 30, 32, 34, Draw.ACCENT);
        }
        Draw.wordmark(g, Draw.bold(16), 72, 50, 1);
        Draw.text(g, "Launcher", Draw.regular(11.5f), Draw.MUTED, 72, 66);

        int y = 106;
        for (Page p : Page.values()) {
            int x1 = 24, x2 = SIDEBAR - 10;
            boolean selected = p == page;
            boolean hover = inside(x1, y, x2, y + 38);
            // Selected rows ease to full highlight and hovered rows to half. The text colour
            // blends from the muted colour toward the text colour by the same amount.
            float highlight = animate("nav:" + p, selected ? 1 : hover ? .5f : 0);
            if (highlight > .01f) {
                g.setColor(Draw.alpha(Color.WHITE, (selected ? .08f : .05f) * highlight));
                g.fill(Draw.round(x1, y, x2 - x1, 38, 11));
            }
            if (selected) {
                g.setColor(Draw.ACCENT);
                g.fill(Draw.round(x1, y + 11, 3, 16, 1.5));
            }
            Color color = selected ? Draw.TEXT : Draw.mix(Draw.MUTED, Draw.TEXT, highlight);
            Draw.text(g, p.label, selected ? Draw.bold(14) : Draw.regular(14), color, x1 + 18, y + 24);
            hits.add(new Hit(x1, y, x2, y + 38, () -> navigate(p)));
            y += 44;
        }

        drawAccount(g, h);
        Draw.text(g, "Goon Client " + pack.version(), Draw.bold(11.5f), Draw.TEXT, 32, h - 48);
        Draw.text(g, "Minecraft " + pack.minecraft() + "  •  Fabric", Draw.regular(11f), Draw.MUTED, 32, h - 32);
    }

    private void drawWindowButtons(Graphics2D g, int w) {
        int cy = 30;
        // The close button ends the whole JVM at once, including any running install thread.
        drawWindowButton(g, w - 32, cy, "close", Draw.BAD, () -> System.exit(0));
        drawWindowButton(g, w - 60, cy, "min", Draw.MUTED, () -> {
            if (frame != null) frame.setState(Frame.ICONIFIED);
        });
    }

    private void drawWindowButton(Graphics2D g, int cx, int cy, String key, Color hoverColor, Runnable action) {
        boolean hover = inside(cx - 11, cy - 11, cx + 11, cy + 11);
        float h = animate("window:" + key, hover ? 1 : 0);
        g.setColor(Draw.mix(new Color(255, 255, 255, 22), Draw.alpha(hoverColor, .9f), h));
        g.fill(new java.awt.geom.Ellipse2D.Double(cx - 11, cy - 11, 22, 22));
        g.setColor(Draw.mix(Draw.TEXT, Color.WHITE, h));
        g.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        if (key.equals("close")) {
            g.drawLine(cx - 4, cy - 4, cx + 4, cy + 4);
            g.drawLine(cx - 4, cy + 4, cx + 4, cy - 4);
        } else {
            g.drawLine(cx - 4, cy, cx + 4, cy);
        }
        hits.add(new Hit(cx - 11, cy - 11, cx + 11, cy + 11, action));
    }

    private void drawHome(Graphics2D g, int w, int h) {
        int x = SIDEBAR + MARGIN + 20;
        int right = w - MARGIN;
        int newsWidth = 292;
        int newsX = right - newsWidth;
        int leftWidth = newsX - x - 24;

        Draw.glass(g, x, 76, leftWidth, 326, 16, .68f);
        LauncherArt.mark(g, x + 24, 96, 52, Draw.ACCENT);
        Draw.wordmark(g, Draw.bold(38), x + 24, 199, 1);
        Draw.text(g, "PvE client for Minecraft " + pack.minecraft(), Draw.regular(14), Draw.MUTED, x + 26, 227);
        Draw.text(g, pack.modCount() + " mods  ·  Fabric " + pack.fabricLoader() + "  ·  " + settings.memoryGb + " GB RAM",
                Draw.regular(12), Draw.MUTED, x + 26, 253);

        // Play
        int bx = x + 24, by = 292, bw = leftWidth - 48, bh = 58;
        // While busy, hover is suppressed and no hit is added, so the Play button cannot start a
        // second install.
        boolean hover = !busy && inside(bx, by, bx + bw, by + bh);
        float hv = animate("play", hover ? 1 : 0);
        g.setPaint(new GradientPaint(bx, 0,
                busy ? Draw.CONTROL : Draw.mix(Draw.ACCENT, Color.WHITE, hv * .13f),
                bx + bw, 0, busy ? Draw.CONTROL : Draw.ACCENT_2));
        g.fill(Draw.round(bx, by, bw, bh, 10));
        // The button label has a fixed priority: "PLAYING" while the game runs, then
        // "INSTALLING..." while busy, otherwise "PLAY".
        Draw.centered(g, gameRunning ? "PLAYING" : busy ? "INSTALLING..." : "PLAY",
                Draw.bold(busy ? 18f : 23f), busy ? Draw.MUTED : Draw.ON_ACCENT, bx + bw / 2.0, by + bh / 2.0);
        if (!busy) hits.add(new Hit(bx, by, bx + bw, by + bh, "Play Minecraft", this::play));

        // A non-null status overrides the pack summary. Clearing status to null brings back
        // installedSummary().
        String line = status != null ? status : (installedSummary());
        Draw.text(g, ellipsize(g, line, Draw.regular(11.5f), leftWidth - 48), Draw.regular(11.5f),
                failed ? Draw.BAD : Draw.MUTED, bx, 376);
        if (progress >= 0) {
            g.setColor(Draw.CONTROL);
            g.fill(Draw.round(bx, 386, bw, 4, 2));
            g.setColor(Draw.ACCENT);
            // The bar width eases toward the current progress and is at least 4 px, so a value of
            // 0 still shows a visible stub.
            g.fill(Draw.round(bx, 386, Math.max(4, bw * animate("progress", (float) progress)), 4, 2));
        }
        if (launcherUpdate != null) {
            drawLauncherNotice(g, launcherUpdate, x + 24, 270);
        }

        Draw.text(g, "Make it yours", Draw.bold(16), Draw.TEXT, x, 445);
        button(g, "Appearance", x + leftWidth - 115, 424, 115, () -> navigate(Page.APPEARANCE));
        Draw.text(g, settings.theme + " / " + settings.backdrop, Draw.regular(12), Draw.MUTED, x, 467);

        // Theme swatches
        int step = leftWidth / 8;
        for (int i = 0; i < LauncherTheme.ALL.size(); i++) {
            var theme = LauncherTheme.ALL.get(i);
            int cx = x + i * step + 19, cy = 505;
            g.setColor(theme.color());
            g.fill(new java.awt.geom.Ellipse2D.Double(cx - 12, cy - 12, 24, 24));
            if (settings.theme.equals(theme.name())) {
                g.setStroke(new BasicStroke(1.5f));
                g.setColor(Draw.TEXT);
                g.draw(new java.awt.geom.Ellipse2D.Double(cx - 16, cy - 16, 32, 32));
            }
            hits.add(new Hit(cx - 19, cy - 19, cx + 19, cy + 19, theme.name() + " theme",
                    () -> chooseTheme(theme.name())));
        }

        button(g, "Game folder", x, 548, 124, () -> openFolder(gameDir));
        button(g, "Screenshots", x + 134, 548, 124, () -> openFolder(gameDir.resolve("screenshots")));
        button(g, "Logs", x + 268, 548, leftWidth - 268, () -> openFolder(gameDir.resolve("logs")));

        drawChangelogCard(g, newsX, 76, newsWidth, h - 100);
    }

    /**
     * Switching pages drops keyboard focus and any drag in progress, because hit indices and
     * slider positions belong to the page that was left.
     */
    private void navigate(Page next) {
        page = next;
        keyboardFocus = -1;
        draggingMemory = false;
        dragOffset = null;
    }

    /**
     * The status message reflects whether persist() reports success. The theme stays applied in
     * memory either way.
     */
    private void saveAppearance() {
        appearanceStatus = settings.persist(gameDir)
                ? "Saved on this device. In-game themes are set separately."
                : "Theme applied, but couldn't save it. Check your game folder is writable.";
    }

    private void chooseTheme(String name) {
        // find() resolves the name to a known theme, and the resolved name is stored. The saved
        // setting therefore always names a theme that exists.
        settings.theme = LauncherTheme.find(name).name();
        Draw.theme(LauncherTheme.find(name));
        if (frame != null) frame.setIconImage(LauncherArt.icon(Draw.ACCENT));
        saveAppearance();
        repaint();
    }

    private void drawAppearance(Graphics2D g, int w, int h) {
        int x = SIDEBAR + MARGIN + 20;
        int right = w - MARGIN - 20;
        int width = right - x;
        Draw.text(g, "Appearance", Draw.bold(30), Draw.TEXT, x, 92);
        Draw.text(g, "Your launcher, your atmosphere.", Draw.regular(13), Draw.MUTED, x, 116);

        // Four cards per row, each 114 px tall on a 126 px row pitch. For example, theme 5 lands
        // in column 1 of row 1, at ty = 266.
        int gap = 12, tw = (width - gap * 3) / 4;
        for (int i = 0; i < LauncherTheme.ALL.size(); i++) {
            var theme = LauncherTheme.ALL.get(i);
            int tx = x + (i % 4) * (tw + gap), ty = 140 + (i / 4) * 126;
            boolean selected = theme.name().equals(settings.theme);
            boolean hover = inside(tx, ty, tx + tw, ty + 114);
            Shape clip = g.getClip();
            g.clip(Draw.round(tx, ty, tw, 114, 10));
            // Each thumbnail is built once per theme name, at the card width of its first draw,
            // and then reused.
            var thumb = themeThumbs.computeIfAbsent(theme.name(),
                    key -> LauncherArt.background(theme, "Horizon", tw, 78));
            g.drawImage(thumb, tx, ty, null);
            g.setColor(Draw.mix(theme.ground(), Color.BLACK, .28f));
            g.fillRect(tx, ty + 78, tw, 36);
            g.setClip(clip);
            LauncherArt.mark(g, tx + 12, ty + 14, 36, theme.color());
            Draw.text(g, theme.name(), Draw.bold(13), Draw.TEXT, tx + 12, ty + 101);
            if (selected) Draw.text(g, "Selected", Draw.regular(10.5f), theme.color(), tx + tw - 55, ty + 101);
            g.setStroke(new BasicStroke(selected ? 1.5f : 1));
            g.setColor(selected ? theme.color() : new Color(255, 255, 255, hover ? 100 : 35));
            g.draw(Draw.round(tx + .5, ty + .5, tw - 1, 113, 10));
            hits.add(new Hit(tx, ty, tx + tw, ty + 114, theme.name() + " theme",
                    () -> chooseTheme(theme.name())));
        }

        Draw.text(g, "Background", Draw.bold(16), Draw.TEXT, x, 425);
        int sw = (width - gap * 2) / 3;
        for (int i = 0; i < LauncherArt.STYLES.size(); i++) {
            String style = LauncherArt.STYLES.get(i);
            int sx = x + i * (sw + gap), sy = 443;
            boolean chosen = settings.backdrop.equals(style);
            g.setColor(Draw.alpha(Draw.CONTROL, .88f));
            g.fill(Draw.round(sx, sy, sw, 60, 10));
            Draw.text(g, style, Draw.bold(13), Draw.TEXT, sx + 15, sy + 24);
            // Style names without their own description, including "Quiet", fall back to the
            // default text.
            String s = switch (style) {
                case "Horizon" -> "Night sky and layered peaks";
                case "Contours" -> "Flowing topographic lines";
                default -> "A calm, uninterrupted surface";
            };
            Draw.text(g, s, Draw.regular(10.5f), Draw.MUTED, sx + 15, sy + 43);
            g.setStroke(new BasicStroke(1));
            g.setColor(chosen ? Draw.ACCENT : new Color(255, 255, 255, 30));
            g.draw(Draw.round(sx + .5, sy + .5, sw - 1, 59, 10));
            hits.add(new Hit(sx, sy, sx + sw, sy + 60, style + " background", () -> {
                settings.backdrop = style;
                saveAppearance();
            }));
        }

        Draw.text(g, "Ambient motion", Draw.bold(13.5f), Draw.TEXT, x, 538);
        Draw.text(g, "Subtle drifting lights; turn off for a still background.", Draw.regular(11.5f), Draw.MUTED, x, 558);
        toggle(g, "ambient", settings.ambientMotion, right - 46, 524, true, () -> {
            settings.ambientMotion = !settings.ambientMotion;
            saveAppearance();
        });
        Draw.text(g, ellipsize(g, appearanceStatus, Draw.regular(11), width), Draw.regular(11), Draw.MUTED, x, h - 28);
    }

    /**
     * Returns the chip's total width: the text width plus 10 px of padding on each side.
     */
    private int drawChip(Graphics2D g, String text, int x, int y) {
        Font font = Draw.regular(12);
        int w = Draw.width(g, text, font) + 20;
        Draw.glass(g, x, y, w, 24, 12, .55f);
        Draw.text(g, text, font, new Color(0xc9ccd2), x + 10, y + 16);
        return w;
    }

    private void drawLauncherNotice(Graphics2D g, Updater.Release release, int x, int y) {
        String text = "Goon Client " + release.version() + " needs a new launcher.";
        String link = "Download it";
        Font font = Draw.regular(12.5f);
        Font bold = Draw.bold(12.5f);
        int textWidth = Draw.width(g, text, font);
        int linkWidth = Draw.width(g, link, bold);
        // The width is padding, text, an 8 px gap, the link and padding. The whole pill is one
        // click target that opens the release page.
        int w = 14 + textWidth + 8 + linkWidth + 14;
        boolean hover = inside(x, y, x + w, y + 28);
        Draw.glass(g, x, y, w, 28, 14, .55f);
        g.setColor(Draw.alpha(Draw.WARN, .9f));
        g.fill(new java.awt.geom.Ellipse2D.Double(x + 6, y + 11, 5, 5));
        Draw.text(g, text, font, new Color(0xc9ccd2), x + 16, y + 18);
        Draw.text(g, link, bold, hover ? Draw.TEXT : Draw.ACCENT, x + 16 + textWidth + 8, y + 18);
        // The notice is only clickable when the release has a page URI. Browse errors are ignored.
        if (release.page() != null) {
            hits.add(new Hit(x, y, x + w, y + 28, () -> {
                try {
                    Desktop.getDesktop().browse(release.page());
                } catch (IOException | RuntimeException ignored) {}
            }));
        }
    }

    /** What's New card for the current pack. */
    private void drawChangelogCard(Graphics2D g, int x, int y, int w, int h) {
        Draw.glass(g, x, y, w, h, 16, .62f);
        Draw.text(g, "What's new", Draw.bold(16), Draw.TEXT, x + 20, y + 34);
        Draw.text(g, "Goon Client " + pack.version(), Draw.regular(12), Draw.MUTED, x + 20, y + 52);

        int ty = y + 80;
        Font font = Draw.regular(12.5f);
        FontMetrics metrics = g.getFontMetrics(font);
        // Entries are drawn until the next wrapped entry would cross the card's bottom padding.
        // The rest are replaced by a single trailing line.
        for (Changelog.Entry entry : changelog) {
            List<String> lines = wrap(entry.text(), metrics, w - 72);
            if (ty + lines.size() * 17 > y + h - 14) {
                Draw.text(g, "...and more on Discord", Draw.regular(12), Draw.MUTED, x + 20, ty + 4);
                break;
            }
            Color badge = entry.added() ? Draw.GOOD : Draw.WARN;
            g.setColor(Draw.alpha(badge, .18f));
            g.fill(Draw.round(x + 20, ty - 12, 22, 16, 5));
            // Entries marked as added get a "+" badge in the good colour. All other entries get a
            // minus badge in the warning colour.
            Draw.centered(g, entry.added() ? "+" : "−", Draw.bold(12), badge, x + 31, ty - 4);

            for (String text : lines) {
                Draw.text(g, text, font, new Color(0xd5d7dc), x + 52, ty);
                ty += 17;
            }
            ty += 7;
        }
    }

    private void drawMods(Graphics2D g, int w, int h) {
        int x = SIDEBAR + MARGIN + 20, right = w - MARGIN - 20;
        Draw.text(g, "Mods", Draw.bold(30), Draw.TEXT, x, 92);
        Draw.text(g, pack.modCount() + " mods · bundled features + verified official downloads. Manage features in game.",
                Draw.regular(13), Draw.MUTED, x, 116);

        int top = 140, bottom = h - MARGIN - 10;
        // The target is clamped between 0 and the content height minus the viewport height. If the
        // content fits, the limit is 0.
        modsScrollTarget = Math.max(0, Math.min(Math.max(0, modsContentHeight - (bottom - top)), modsScrollTarget));
        // The scroll moves a fraction of the remaining gap each frame. At 16 ms per frame that
        // fraction is about 0.22, and at the 0.1-second cap it is the full gap.
        modsScroll += (modsScrollTarget - modsScroll) * Math.min(1, frameSeconds * 14);
        Shape oldClip = g.getClip();
        g.clip(Draw.round(x - 6, top, right - x + 12, bottom - top, 0));

        int columnWidth = (right - x - 12) / 2;
        int bundledCount = pack.bundled().size();
        int listedCount = bundledCount + pack.files().size();
        int rowHeight = 52, i = 0;
        // Installed badges count only when the installation snapshot belongs to the current pack.
        // Right after a pack swap, every row shows "Not installed" until the rescan lands.
        boolean zalvidorInstalled = installation.pack() == pack && installation.client();
        for (; i < listedCount; i++) {
            boolean embedded = i < bundledCount;
            PackManifest.PackFile file = embedded ? pack.bundled().get(i) : pack.files().get(i - bundledCount);
            // Rows alternate between two columns. For example, i = 3 goes to column 1, row 1, with
            // cy = top + 62 minus the scroll offset.
            int cx = x + (i % 2) * (columnWidth + 12), cy = top + (i / 2) * (rowHeight + 10) - Math.round(modsScroll);
            drawModRow(g, file.fileName(),
                    embedded ? zalvidorInstalled : installation.pack() == pack && installation.contains(file),
                    cx, cy, columnWidth, rowHeight);
        }
        // One extra row for the client jar is placed after the listed files, at index listedCount,
        // using the same two-column layout.
        int cx = x + (i % 2) * (columnWidth + 12), cy = top + (i / 2) * (rowHeight + 10) - Math.round(modsScroll);
        drawModRow(g, "zalvidor-" + pack.version() + ".jar", zalvidorInstalled, cx, cy, columnWidth, rowHeight);
        i++;
        // The height counts whole rows, rounded up. For example, 5 items give ((5 + 1) / 2) × 62 =
        // 186 px.
        modsContentHeight = ((i + 1) / 2) * (rowHeight + 10);
        g.setClip(oldClip);
    }

    private void drawModRow(Graphics2D g, String fileName, boolean installed, int x, int y, int w, int h) {
        // For example, "some_mod-fabric-1.2.3.jar" loses ".jar". The first '-' or '_' followed by
        // a digit is at index 15, giving version "1.2.3". prettify turns "some_mod-fabric" into
        // "Some Mod".
        String base = fileName.endsWith(".jar") ? fileName.substring(0, fileName.length() - 4) : fileName;
        int split = firstVersionIndex(base);
        String name = prettify(split > 0 ? base.substring(0, split) : base);
        String version = split > 0 ? base.substring(split + 1) : "";

        Draw.glass(g, x, y, w, h, 12, .6f);
        Draw.text(g, ellipsize(g, name, Draw.bold(13.5f), w - 120), Draw.bold(13.5f), Draw.TEXT, x + 16, y + 22);
        Draw.text(g, ellipsize(g, version, Draw.regular(11.5f), w - 120), Draw.regular(11.5f), Draw.MUTED, x + 16, y + 39);

        String state = installed ? "Installed" : "Not installed";
        Color color = installed ? Draw.GOOD : Draw.MUTED;
        Font font = Draw.regular(11.5f);
        int sw = Draw.width(g, state, font);
        g.setColor(Draw.alpha(color, .14f));
        // The status pill is right-aligned with its dot and text, so it grows to the left with the
        // label's width.
        g.fill(Draw.round(x + w - sw - 40, y + h / 2.0 - 11, sw + 26, 22, 11));
        g.setColor(color);
        g.fill(new java.awt.geom.Ellipse2D.Double(x + w - sw - 32, y + h / 2.0 - 3, 6, 6));
        Draw.text(g, state, font, color, x + w - sw - 22, y + h / 2f + 4);
    }

    private void drawCheckup(Graphics2D g, int w, int h) {
        int x = SIDEBAR + MARGIN + 20;
        int right = w - MARGIN - 20;
        int width = right - x;
        Draw.text(g, "Launch Checkup", Draw.bold(30), Draw.TEXT, x, 92);
        Draw.text(g, "Inspect local mod archives without changing your files.",
                Draw.regular(13), Draw.MUTED, x, 116);
        // Clicks while a scan is running are ignored here. runCheckup also refuses to start during
        // an install or while the game runs.
        button(g, checking ? "Checking…" : "Check again", x, 140, 132, () -> {
            if (!checking) runCheckup();
        });
        button(g, "Mods folder", x + 144, 140, 120, () -> openFolder(gameDir.resolve("mods")));
        button(g, "Save report", x + 276, 140, 120, this::saveCheckup);
        button(g, "Reports folder", x + 408, 140, 136, () -> openFolder(gameDir.resolve("zalvidor/reports")));

        LaunchCheckup.Report report = checkup;
        Draw.text(g, report == null ? "Run a check before sharing a startup problem."
                        : report.summary()
                + " · " + report.roots() + " archives / " + report.candidates() + " mod candidates",
                Draw.bold(14), report == null ? Draw.TEXT
                        : report.complete() && report.findings().isEmpty() ? Draw.GOOD : Draw.WARN,
                x, 198);
        Draw.text(g, report == null
                        ? "Advisory only. Fabric resolves versions and optional candidates at launch."
                        : "Checked " + report.at() + " · Files may have changed since this snapshot.",
                Draw.regular(11.5f), Draw.MUTED, x, 219);

        Shape previous = g.getClip();
        g.clip(Draw.round(x - 2, 232, width + 4, h - 278, 12));
        Font font = Draw.regular(12);
        int total = 0;
        // Total content height uses the same per-card height as the draw loop. Card height 30 + 18
        // per line plus the 8 px gap equals 38 + 18 per line, so the clamp below matches what is
        // drawn.
        if (report != null) for (var finding : report.findings()) {
            total += 38 + wrap(finding.detail(), g.getFontMetrics(font), width - 32).size() * 18;
        }
        // The viewport is h - 278 px tall, starting at y = 232. The scroll is clamped between 0
        // and the content height that overflows it.
        checkupScroll = Math.max(0, Math.min(checkupScroll, Math.max(0, total - (h - 278))));
        int y = 244 - Math.round(checkupScroll);
        if (report != null && !report.findings().isEmpty()) {
            for (LaunchCheckup.Finding finding : report.findings()) {
                List<String> lines = wrap(finding.detail(), g.getFontMetrics(font), width - 32);
                int height = 30 + lines.size() * 18;
                // Only cards that overlap the visible band are drawn, but y still advances for
                // every card so positions stay consistent.
                if (y + height >= 232 && y < h - 46) {
                    Draw.glass(g, x, y, width, height, 10, .65f);
                    Draw.text(g, ellipsize(g, finding.title(), Draw.bold(13), width - 32),
                            Draw.bold(13), Draw.TEXT, x + 16, y + 20);
                    int ly = y + 40;
                    for (String line : lines) {
                        Draw.text(g, line, font, Draw.MUTED, x + 16, ly);
                        ly += 18;
                    }
                }
                y += height + 8;
            }
        } else {
            Draw.glass(g, x, 244, width, 88, 12, .65f);
            Draw.text(g, report == null ? "Ready when you are"
                    : report.complete() ? "No archive issues found" : "Inspection incomplete",
                    Draw.bold(15), Draw.TEXT, x + 16, 274);
            Draw.text(g, "This isn't a malware scan or a guarantee that every mod works together.",
                    font, Draw.MUTED, x + 16, 300);
        }
        g.setClip(previous);
        Draw.text(g, ellipsize(g, checkupStatus, Draw.regular(11), width), Draw.regular(11),
                Draw.MUTED, x, h - 24);
    }

    private void runCheckup() {
        // A checkup does not start during an install, an existing check or a running game, since
        // files may be changing then.
        if (checking || busy || gameRunning) {
            checkupStatus = "Finish installing or close the game, then check again.";
            return;
        }
        checking = true;
        checkupStatus = "Checking archive metadata…";
        PackManifest expected = pack;
        // The pack and the generation are captured before scanning. Both must still match when the
        // result arrives for it to be shown.
        long generation = ++inspectionGeneration;
        Thread worker = new Thread(() -> {
            LaunchCheckup.Report report = LaunchCheckup.scan(gameDir, expected);
            SwingUtilities.invokeLater(() -> {
                if (pack == expected && generation == inspectionGeneration) {
                    checkup = report;
                    checkupScroll = 0;
                    checkupStatus = "Local check finished. Reports exclude paths, accounts and logs.";
                }
                // Only the latest run clears the checking flag, so an older run finishing late
                // cannot unlock the button while a newer one is still going.
                if (generation == inspectionGeneration) checking = false;
                repaint();
            });
        }, "Goon Launch Checkup");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Bumping the generation drops any scan still in flight, and the report is cleared right away.
     */
    private void invalidateCheckup(String message) {
        inspectionGeneration++;
        checkup = null;
        checking = false;
        checkupStatus = message;
    }

    private void saveCheckup() {
        LaunchCheckup.Report report = checkup;
        // Saving is refused with no report or while a scan runs. The report written is the
        // snapshot captured here, and the status message is set from the worker thread.
        if (report == null || checking) {
            checkupStatus = "Run a check first.";
            return;
        }
        Thread worker = new Thread(() -> {
            try {
                LaunchCheckup.save(report, gameDir);
                checkupStatus = "Saved to zalvidor/reports. Nothing was uploaded.";
            } catch (IOException failure) {
                checkupStatus = "Couldn't save the report. Check the game folder.";
            }
            repaint();
        }, "Goon checkup report");
        worker.setDaemon(true);
        worker.start();
    }

    private void drawSettings(Graphics2D g, int w, int h) {
        int x = SIDEBAR + MARGIN + 20;
        int right = w - MARGIN - 20;
        Draw.text(g, "Settings", Draw.bold(30), Draw.TEXT, x, 92);
        Draw.text(g, "Saved automatically", Draw.regular(13), Draw.MUTED, x, 116);

        int y = 140;
        settingRow(g, x, y, right, "Memory", "RAM Minecraft can use. 4-6 GB is plenty for this pack.");
        // The track's position is remembered for setMemoryFromMouse and the Enter key handler. It
        // sits 314 px left of the content's right edge, leaving room for the value badge.
        int trackWidth = 220, trackX = right - 24 - trackWidth - 70, trackY = y + 34;
        memoryTrackX = trackX;
        memoryTrackWidth = trackWidth;
        // Maps 2 to 16 GB onto 0 to 1. For example, 6 GB gives 4 / 14 ≈ 0.286 of the track.
        float fraction = (settings.memoryGb - 2) / 14f;
        g.setColor(new Color(255, 255, 255, 30));
        g.fill(Draw.round(trackX, trackY - 2, trackWidth, 5, 2.5));
        g.setPaint(new GradientPaint(trackX, 0, Draw.ACCENT, trackX + trackWidth, 0, Draw.ACCENT_2));
        g.fill(Draw.round(trackX, trackY - 2, Math.max(5, trackWidth * fraction), 5, 2.5));
        int knob = trackX + Math.round(trackWidth * fraction);
        g.setColor(Color.WHITE);
        g.fill(new java.awt.geom.Ellipse2D.Double(knob - 8, trackY - 8, 16, 16));
        String value = settings.memoryGb + " GB";
        g.setColor(Draw.CONTROL);
        g.fill(Draw.round(right - 24 - 56, trackY - 12, 56, 24, 8));
        Draw.centered(g, value, Draw.bold(13), Draw.TEXT, right - 24 - 28, trackY);
        // The hit is 10 px wider than the track on each side. A press starts a drag and sets the
        // value from the press position straight away.
        hits.add(new Hit(trackX - 10, trackY - 14, trackX + trackWidth + 10, trackY + 14, () -> {
            draggingMemory = true;
            setMemoryFromMouse(mouse.x);
        }));

        y += 74;
        settingRow(g, x, y, right, "Close after starting",
                "Close this launcher once the game (or the Minecraft Launcher) starts.");
        toggle(g, "close", settings.closeAfterLaunch, right - 24 - 46, y + 22, true, () -> {
            settings.closeAfterLaunch = !settings.closeAfterLaunch;
            settings.save(gameDir);
        });

        y += 74;
        // Whether the official launcher was found comes from the installation snapshot, and counts
        // only if the snapshot belongs to the current pack.
        boolean found = installation.pack() == pack && installation.official();
        String handoff = auth == null
                ? "Microsoft sign-in isn't set up in this build, so Play goes through the official launcher."
                : found ? "Sign in and start through the official launcher instead of directly."
                : "Official Minecraft Launcher not found.";
        settingRow(g, x, y, right, "Use the official Minecraft Launcher", handoff);
        // The toggle shows "on" whenever launching is not direct. It is disabled when sign-in is
        // not configured, because Play then always goes through the official launcher.
        toggle(g, "official", !directLaunch(), right - 24 - 46, y + 22, auth != null, () -> {
            settings.useOfficialLauncher = !settings.useOfficialLauncher;
            settings.save(gameDir);
        });

        y += 74;
        settingRow(g, x, y, right, "Automatic updates",
                "Get new Goon Client versions from updates.example when the launcher starts.");
        toggle(g, "autoupdate", settings.autoUpdate, right - 24 - 46, y + 22, true, () -> {
            settings.autoUpdate = !settings.autoUpdate;
            settings.save(gameDir);
            if (settings.autoUpdate) checkForUpdates();
        });

        y += 74;
        settingRow(g, x, y, right, "Game folder", ellipsize(g, gameDir.toString(), Draw.regular(12.5f), right - x - 170));
        button(g, "Open", right - 24 - 76, y + 20, 76, () -> openFolder(gameDir));

        y += 74;
        settingRow(g, x, y, right, "Repair installation", "Re-checks every file against its checksum and re-downloads anything wrong.");
        if (!busy) {
            // Repair switches to Home so the progress bar is visible, then runs a full install
            // with checksum re-checks. The button is hidden while busy.
            button(g, "Repair", right - 24 - 86, y + 20, 86, () -> {
                page = Page.HOME;
                start(true);
            });
        }
    }

    private void settingRow(Graphics2D g, int x, int y, int right, String title, String description) {
        Draw.glass(g, x, y, right - x, 68, 14, .6f);
        Draw.text(g, title, Draw.bold(14.5f), Draw.TEXT, x + 20, y + 28);
        Draw.text(g, ellipsize(g, description, Draw.regular(12.5f), right - x - 150), Draw.regular(12.5f), Draw.MUTED, x + 20, y + 48);
    }

    private void button(Graphics2D g, String label, int x, int y, int w, Runnable action) {
        boolean hover = inside(x, y, x + w, y + 28);
        float h = animate("button:" + label, hover ? 1 : 0);
        g.setColor(Draw.mix(Draw.CONTROL, Draw.ACCENT, h));
        g.fill(Draw.round(x, y, w, 28, 9));
        Draw.centered(g, label, Draw.bold(13), Draw.mix(Draw.TEXT, Draw.ON_ACCENT, h), x + w / 2.0, y + 14);
        hits.add(new Hit(x, y, x + w, y + 28, label, action));
    }

    // Actions

    private boolean directLaunch() {
        // The game is launched directly only when sign-in is configured and the user has not
        // chosen the official launcher.
        return auth != null && !settings.useOfficialLauncher;
    }

    private void play() {
        // A direct launch with no account opens the sign-in popup instead. After signing in, the
        // user presses Play again.
        if (directLaunch() && account == null) {
            openLogin();
        } else {
            start(false);
        }
    }

    private void start(boolean repair) {
        if (busy) return;
        // busy is still false here, so applyUpdate swaps the pack and installer now, and the
        // install below uses the new pack.
        if (pendingPack != null) applyUpdate(pendingPack);
        // The checkup is invalidated before files change, so a report cannot describe files that
        // are being replaced.
        invalidateCheckup("Files are changing. Run Checkup after installation finishes.");
        busy = true;
        failed = false;
        progress = 0;
        status = repair ? "Repairing..." : "Preparing...";
        // The launch mode is captured on the event thread. Toggling the setting during the install
        // does not change the path this run takes.
        boolean direct = directLaunch();

        Thread worker = new Thread(() -> {
            try {
                if (direct) {
                    launchDirectly(repair);
                } else {
                    installer.install((text, value) -> {
                        status = text;
                        progress = value;
                    }, repair);
                    // A null result means the official launcher could not be opened, so the user
                    // gets manual instructions instead. Closing after launch happens only when it
                    // did open.
                    String opened = OfficialLauncher.open();
                    if (opened == null) {
                        status = "Installed. Open the Minecraft Launcher, pick \"Goon Client\" and press Play.";
                    } else {
                        status = "Minecraft Launcher opened. Pick \"Goon Client\" and press Play.";
                        if (settings.closeAfterLaunch) {
                            Thread.sleep(2500);
                            System.exit(0);
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                failed = true;
                status = e.getMessage() != null ? e.getMessage() : e.toString();
            } finally {
                busy = false;
                refreshInstallation();
                repaint();
                if (failed) {
                    progress = -1;
                }
            }
        }, "Goon Client installer");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Progress is split across stages: 0 to 0.25 for pack files, 0.25 to 0.95 for game files, 0.97
     * while starting, and 1 once the game stays up.
     */
    private void launchDirectly(boolean repair) throws IOException, InterruptedException {
        var current = account;
        if (current == null) {
            throw new IOException("Sign in with Microsoft first");
        }
        // An expired token is refreshed and saved before any download, so the refreshed account is
        // kept even if a later step fails.
        if (!current.tokenValid()) {
            status = "Signing in as " + current.name() + "...";
            account = current = auth.refresh(current);
            accounts.save(current);
        }

        installer.installPack((text, value) -> {
            status = text;
            progress = value * .25;
        }, repair);
        GameFiles.LaunchPlan plan = new GameFiles(pack, store, seeds)
                .prepare((text, value) -> {
                    status = text;
                    progress = .25 + value * .70;
                }, repair);

        status = "Starting Goon Client...";
        progress = .97;
        var session = new GameLauncher.Session(current.name(), current.uuid(), current.minecraftToken(), "msa");
        Process game = GameLauncher.launch(plan, session, gameDir, settings, pack.version());
        watchGame(game);
    }

    private void watchGame(Process game) throws InterruptedException {
        // A game that exits within 8 seconds counts as a failed start. Its exit code and log path
        // go into the status line.
        if (game.waitFor(8, TimeUnit.SECONDS)) {
            failed = true;
            status = "Minecraft closed right away (exit code " + game.exitValue() +
                    "). Details: " + gameDir.resolve("logs").resolve("launcher-output.log");
            return;
        }
        progress = 1;
        gameRunning = true;
        status = "Goon Client is running. Have fun!";
        // With close-after-launch, the JVM exits 1.5 seconds after the game is confirmed running,
        // so the final wait below is skipped.
        if (settings.closeAfterLaunch) {
            Thread.sleep(1500);
            System.exit(0);
        }
        // The worker thread blocks here until the game exits, then reports the exit code. A
        // non-zero code is shown as a failure.
        int exit = game.waitFor();
        gameRunning = false;
        progress = -1;
        status = exit == 0 ? "Game closed."
                : "Game closed with exit code " + exit + ". Logs: " + gameDir.resolve("logs");
        failed = exit != 0;
    }

    // Microsoft sign-in

    private void openLogin() {
        // Does nothing without sign-in support or while a popup is already open, so only one
        // sign-in thread runs at a time.
        if (auth == null || loginOpen) return;
        loginOpen = true;
        loginCancelled = false;
        loginFailed = false;
        loginCode = null;
        loginStatus = "Contacting Microsoft...";

        Thread worker = new Thread(() -> {
            try {
                var code = auth.startDeviceCode();
                loginCode = code;
                loginStatus = "Waiting for you to sign in...";
                // The user code is copied before the wait begins, so it is on the clipboard when
                // the popup first shows it.
                copyToClipboard(code.userCode());
                // Blocks until sign-in completes or loginCancelled becomes true. The account is
                // saved before it is shown as signed in.
                var signedIn = auth.waitForDeviceCode(code, () -> loginCancelled);
                accounts.save(signedIn);
                account = signedIn;
                loadFace();
                loginOpen = false;
                status = "Signed in as " + signedIn.name() + ". Press Play!";
                failed = false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // Errors after a cancel are not shown, since the popup is already closed. Other
                // errors keep the popup open with the message in red.
                if (!loginCancelled) {
                    loginFailed = true;
                    loginStatus = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }
        }, "Microsoft sign-in");
        worker.setDaemon(true);
        worker.start();
    }

    private void signOut() {
        try {
            // A failure to delete the stored account is ignored. The in-memory sign-out still
            // happens, and status returns to the pack summary.
            accounts.clear();
        } catch (IOException ignored) {
        }
        account = null;
        face = null;
        status = null;
    }

    private void loadFace() {
        var current = account;
        // With no skin URL, the letter avatar stays. A failed download leaves face null with the
        // same result.
        if (current == null || current.skinUrl() == null) return;
        Thread loader = new Thread(() -> {
            try (InputStream in = Downloader.HTTP.send(
                    Downloader.request(current.skinUrl()),
                    HttpResponse.BodyHandlers.ofInputStream()).body()) {
                BufferedImage skin = ImageIO.read(in);
                BufferedImage head = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = head.createGraphics();
                // In the standard skin layout, the 8×8 face is at (8, 8) and its overlay layer is
                // at (40, 8). Drawing the overlay second puts it on top of the face.
                g.drawImage(skin.getSubimage(8, 8, 8, 8), 0, 0, null);
                g.drawImage(skin.getSubimage(40, 8, 8, 8), 0, 0, null);
                g.dispose();
                face = head;
            } catch (Exception ignored) {
                // Keep the letter avatar.
            }
        }, "Skin download");
        loader.setDaemon(true);
        loader.start();
    }

    private static void copyToClipboard(String text) {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard()
                    .setContents(new StringSelection(text), null);
        } catch (Exception ignored) {
        }
    }

    // Account

    private void drawAccount(Graphics2D g, int h) {
        int x1 = 24, x2 = SIDEBAR - 10;
        // The account block sits 104 px above the bottom margin, above the pack version lines that
        // drawSidebar adds below it.
        int y = h - MARGIN - 104;
        if (auth == null) {
            Draw.text(g, "Sign-in: Minecraft Launcher", Draw.regular(11f), Draw.MUTED, x1 + 8, y + 40);
            return;
        }
        var current = account;
        if (current == null) {
            boolean hover = inside(x1, y + 14, x2, y + 50);
            float hv = animate("signin", hover ? 1 : 0);
            g.setColor(Draw.mix(Draw.alpha(Draw.ACCENT, .14f), Draw.alpha(Draw.ACCENT, .3f), hv));
            g.fill(Draw.round(x1, y + 14, x2 - x1, 36, 11));
            Draw.centered(g, "Sign in with Microsoft", Draw.bold(12.5f), Draw.ACCENT, (x1 + x2) / 2.0, y + 32);
            hits.add(new Hit(x1, y + 14, x2, y + 50, this::openLogin));
            return;
        }
        Draw.glass(g, x1, y + 6, x2 - x1, 50, 12, .5f);
        BufferedImage head = face;
        if (head != null) {
            // Nearest-neighbour scaling keeps the 8×8 pixel face sharp at 32 px. The previous hint
            // is restored afterwards for the rest of the frame.
            Object smooth = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.drawImage(head, x1 + 10, y + 15, 32, 32, null);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth);
        } else {
            g.setColor(Draw.ACCENT);
            g.fill(Draw.round(x1 + 10, y + 15, 32, 32, 8));
            // Without a loaded face, the avatar shows the first letter of the name in upper case.
            Draw.centered(g, current.name().substring(0, 1).toUpperCase(Locale.ROOT), Draw.bold(15), Draw.ON_ACCENT, x1 + 26, y + 31);
        }
        Draw.text(g, ellipsize(g, current.name(), Draw.bold(13), x2 - x1 - 60), Draw.bold(13), Draw.TEXT, x1 + 50, y + 28);
        boolean hover = inside(x1 + 50, y + 34, x1 + 110, y + 50);
        Draw.text(g, "Sign out", Draw.regular(11), hover ? Draw.BAD : Draw.MUTED, x1 + 50, y + 45);
        hits.add(new Hit(x1 + 50, y + 34, x1 + 110, y + 50, this::signOut));
    }

    private void drawLogin(Graphics2D g, int w, int h) {
        // Clearing the hit list makes the popup modal: sidebar and page controls drawn earlier
        // this frame stop responding.
        hits.clear();
        g.setColor(new Color(0, 0, 0, 150));
        g.fillRect(0, 0, w, h);
        int cw = 440, ch = 280, x = (w - cw) / 2, y = (h - ch) / 2;
        Draw.glow(g, x, y, cw, ch, 18, Draw.ACCENT, .35f);
        Draw.glass(g, x, y, cw, ch, 18, .92f);
        Draw.text(g, "Sign in with Microsoft", Draw.bold(20), Draw.TEXT, x + 28, y + 46);

        var code = loginCode;
        if (code != null) {
            Draw.text(g, "Open Microsoft and paste this code on its page:", Draw.regular(13), Draw.MUTED, x + 28, y + 74);
            g.setColor(new Color(255, 255, 255, 14));
            g.fill(Draw.round(x + 28, y + 90, cw - 56, 64, 14));
            Draw.centered(g, spaced(code.userCode()), Draw.bold(30), Draw.TEXT, x + cw / 2.0, y + 122);
            Draw.text(g, "Copied to your clipboard", Draw.regular(11.5f), Draw.GOOD, x + 28, y + 172);

            // The browser and copy buttons appear only once a device code has arrived. Before
            // that, the status line sits higher, at y + 80.
            popupButton(g, "Open browser", x + 28, y + ch - 62, 150, true, () -> {
                try {
                    Desktop.getDesktop().browse(code.verificationLink());
                } catch (Exception ignored) {
                }
            });
            popupButton(g, "Copy code", x + 28 + 160, y + ch - 62, 110, false,
                    () -> copyToClipboard(code.userCode()));
        }

        String line = loginStatus;
        if (line != null) {
            Draw.text(g, ellipsize(g, line, Draw.regular(12), cw - 56), Draw.regular(12),
                    loginFailed ? Draw.BAD : Draw.MUTED, x + 28,
                    code == null ? (float) (y + 80) : y + 194);
        }
        // Closing or cancelling sets loginCancelled, which ends the waiting sign-in thread, and
        // hides the popup.
        popupButton(g, loginFailed ? "Close" : "Cancel", x + cw - 28 - 96, y + ch - 62, 96,
                false, () -> {
                    loginCancelled = true;
                    loginOpen = false;
                });
    }

    private void popupButton(Graphics2D g, String label, int x, int y, int w, boolean primary, Runnable action) {
        boolean hover = inside(x, y, x + w, y + 36);
        float hv = animate("popup:" + label, hover ? 1 : 0);
        if (primary) {
            g.setPaint(new GradientPaint(x, 0, Draw.ACCENT, x + w, 0, Draw.ACCENT_2));
        } else {
            g.setColor(Draw.mix(Draw.CONTROL, new Color(0x3a3c42), hv));
        }
        g.fill(Draw.round(x, y, w, 36, 11));
        Draw.centered(g, label, Draw.bold(13), primary ? Draw.ON_ACCENT : Draw.TEXT, x + w / 2.0, y + 18);
        hits.add(new Hit(x, y, x + w, y + 36, action));
    }

    /**
     * Splitting on the empty string yields single characters, so "ABCD" becomes "A B C D" for
     * easier reading.
     */
    private static String spaced(String code) {
        // Puts a space between the characters of the code.
        return String.join(" ", code.split(""));
    }

    // Controls

    private void toggle(Graphics2D g, String key, boolean value, int x, int y, boolean enabled, Runnable action) {
        // The knob slides from x + 3 to x + 25 as the value eases from 0 to 1. A disabled toggle
        // is drawn faded and gets no hit.
        float on = animate("toggle:" + key, value ? 1 : 0);
        Color track = Draw.mix(Draw.CONTROL, Draw.ACCENT, on);
        g.setColor(enabled ? track : Draw.alpha(track, .4f));
        g.fill(Draw.round(x, y, 46, 24, 12));
        g.setColor(enabled ? Color.WHITE : new Color(255, 255, 255, 120));
        g.fill(new java.awt.geom.Ellipse2D.Double(x + 3 + on * 22, y + 3, 18, 18));
        if (enabled) hits.add(new Hit(x, y, x + 46, y + 24, action));
    }

    private void setMemoryFromMouse(int mouseX) {
        // The x position is clamped to the track and mapped to 2 to 16 GB. For example, 110 px
        // into a 220 px track gives 0.5, so 2 + 7 = 9 GB.
        float fraction = Math.max(0, Math.min(1, (float) (mouseX - memoryTrackX) / Math.max(1, memoryTrackWidth)));
        settings.memoryGb = 2 + Math.round(fraction * 14);
    }

    private static void openFolder(Path dir) {
        try {
            // The folder is created first so opening never fails just because it does not exist
            // yet. Errors, and platforms without desktop support, are ignored.
            Files.createDirectories(dir);
            Desktop.getDesktop().open(dir.toFile());
        } catch (IOException | UnsupportedOperationException ignored) {
        }
    }

    /** Screenshot/demo helper. */
    void showDemoProgress(Page page, String text, double value) {
        this.page = page;
        // The demo shows busy only for values strictly between 0 and 1. A value of 1 shows a full
        // bar with Play enabled.
        busy = value >= 0 && value < 1;
        failed = false;
        status = text;
        progress = value;
        // Writing the animation value directly makes the bar appear at this value at once instead
        // of easing toward it.
        animations.put("progress", (float) value);
    }

    /** Screenshot/demo helper. */
    void showPage(Page page) {
        navigate(page);
    }

    /** Screenshot/demo helper; replaces the sign-in state with the given demo values. */
    void showDemoAccount(MicrosoftAuth demoAuth, MicrosoftAuth.Account demoAccount, String demoCode) {
        // The demo code becomes a device code with a far-off expiry. A non-null code opens the
        // popup straight away.
        auth = demoAuth;
        account = demoAccount;
        loginOpen = demoCode != null;
        loginFailed = false;
        loginCode = demoCode == null ? null : new MicrosoftAuth.DeviceCode(
                demoCode, "https://www.microsoft.com/link", "", 5, Long.MAX_VALUE);
        loginStatus = demoCode == null ? null : "Waiting for you to sign in...";
        status = null;
        failed = false;
        busy = false;
        progress = -1;
    }

    // Updates

    private void checkForUpdates() {
        // The result is read from the worker thread. A launcher notice is set directly, while a
        // new pack is applied on the event thread through applyUpdate.
        PackManifest current = pack;
        Thread thread = new Thread(() -> {
            Updater.Result result = Updater.check(gameDir, current, launcherVersion);
            if (result.launcherNeeded() != null) launcherUpdate = result.launcherNeeded();
            if (result.pack() != null) {
                SwingUtilities.invokeLater(() -> applyUpdate(result.pack()));
            }
            repaint();
        }, "Goon Client update check");
        thread.setDaemon(true);
        thread.start();
    }

    private void applyUpdate(PackManifest update) {
        // While an install or a game is running, the update is parked, and start() applies it
        // later. Otherwise the pack, installer, changelog and installation status are all swapped
        // and a fresh scan begins.
        if (busy || gameRunning) {
            pendingPack = update;
            return;
        }
        pendingPack = null;
        pack = update;
        installation = InstallationStatus.pending(update);
        invalidateCheckup("Pack changed. Run Checkup again for current files.");
        installer = new Installer(update, minecraftDir, gameDir, settings);
        changelog = Changelog.forPack(update);
        refreshInstallation();
        failed = false;
        status = "Goon Client " + update.version() + " downloaded. Press Play to install it.";
        repaint();
    }

    private String installedSummary() {
        InstallationStatus snapshot = installation;
        // A snapshot for another pack, or one not yet ready, gives a neutral placeholder rather
        // than a stale count.
        if (snapshot.pack() != pack || !snapshot.ready()) {
            return "Checking installed files…";
        }
        long installed = snapshot.installed().size();
        boolean clientInstalled = snapshot.client();
        // The checks run in order. All files present but no client gives an install prompt, and
        // all present with the client gives ready to play. Zero files gives a first-download
        // estimate. Any other count is treated as an update.
        if (installed == pack.files().size() && !clientInstalled) {
            return "Goon Client " + pack.version() + " is ready: press Play to install it.";
        }
        if (installed == pack.files().size()) {
            return "Everything is installed. Press Play to start.";
        }
        return installed == 0
                ? "First launch downloads about " + megabytes() + " MB of mods."
                : "Update available: press Play to install it.";
    }

    private int megabytes() {
        // Sums the manifest file sizes and shifts right by 20 to get whole mebibytes. For example,
        // 150,000,000 bytes gives 143.
        return (int) (pack.files().stream().mapToLong(PackManifest.PackFile::size).sum() >> 20);
    }

    // Animation helpers

    private float animate(String key, float target) {
        // A new key starts at its target, so a control appearing for the first time does not
        // animate. Each frame closes frameSeconds × 12 of the gap, about 19% at 16 ms.
        float current = animations.getOrDefault(key, target);
        current += (target - current) * Math.min(1, frameSeconds * 12);
        // Snapping once within 0.002 lets the value settle exactly, so animationsSettling clears
        // and the timer can slow down.
        if (Math.abs(target - current) < .002f) current = target;
        if (current != target) animationsSettling = true;
        animations.put(key, current);
        return current;
    }

    private boolean inside(int x1, int y1, int x2, int y2) {
        // The box is half-open on the right and bottom. The (-1, -1) pointer set on mouse exit
        // falls outside every region that starts at 0 or later.
        return mouse.x >= x1 && mouse.x < x2 && mouse.y >= y1 && mouse.y < y2;
    }

    private static String ellipsize(Graphics2D g, String text, Font font, int maxWidth) {
        FontMetrics metrics = g.getFontMetrics(font);
        if (metrics.stringWidth(text) <= maxWidth) return text;
        String cut = text;
        // Characters are removed one at a time until the text plus "..." fits. If nothing fits,
        // the result is just "...".
        while (!cut.isEmpty() && metrics.stringWidth(cut + "...") > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }

    private static List<String> wrap(String text, FontMetrics metrics, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Lines are filled greedily word by word. A single word wider than maxWidth is kept on its
        // own line without being broken.
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (metrics.stringWidth(candidate) > maxWidth && !line.isEmpty()) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (!line.isEmpty()) lines.add(line.toString());
        return lines;
    }

    /**
     * Each pair is applied by plain substring replacement after prettify's capitalisation. The
     * leading space in " Api" means it only matches at the start of a later word.
     */
    private static final Map<String, String> NICE_NAMES = Map.ofEntries(
            Map.entry("Immediatelyfast", "ImmediatelyFast"),
            Map.entry("Xaerominimap", "Xaero's Minimap"),
            Map.entry("Xaeroworldmap", "Xaero's World Map"),
            Map.entry("Ferritecore", "FerriteCore"),
            Map.entry("Entityculling", "EntityCulling"),
            Map.entry("Malilib", "MaLiLib"),
            Map.entry("Modmenu", "Mod Menu"),
            Map.entry("Dynamic Fps", "Dynamic FPS"),
            Map.entry("Reeses", "Reese's"),
            Map.entry(" Api", " API")
    );

    private static int firstVersionIndex(String name) {
        // Stops before the last character so charAt(i + 1) stays in range. Names with no separator
        // followed by a digit return -1 and are treated as having no version.
        for (int i = 0; i < name.length() - 1; i++) {
            char c = name.charAt(i);
            if ((c == '-' || c == '_') && Character.isDigit(name.charAt(i + 1))) return i;
        }
        return -1;
    }

    private static String prettify(String name) {
        StringBuilder out = new StringBuilder();
        // Underscores count as hyphens. Empty parts and every "mc" are dropped, and "fabric" is
        // dropped unless it is the first word. If every part is dropped, the original name is
        // returned.
        for (String word : name.replace('_', '-').split("-")) {
            if (word.isEmpty() || (word.equalsIgnoreCase("fabric") && !out.isEmpty()) ||
                    word.equalsIgnoreCase("mc")) {
                continue;
            }
            out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0)))
                    .append(word.substring(1));
        }
        String pretty = out.isEmpty() ? name : out.toString();
        for (var fix : NICE_NAMES.entrySet()) {
            pretty = pretty.replace(fix.getKey(), fix.getValue());
        }
        return pretty;
    }

    /**
     * A clickable rectangle with an optional tooltip label, half-open on its right and bottom
     * edges like inside(). The label defaults to an empty string, which the tooltip code skips.
     */
    private record Hit(int x1, int y1, int x2, int y2, String label, Runnable action) {
        Hit(int x1, int y1, int x2, int y2, Runnable action) {
            this(x1, y1, x2, y2, "", action);
        }

        boolean contains(int x, int y) {
            return x >= x1 && x < x2 && y >= y1 && y < y2;
        }
    }
}
