package dev.zalvidor.client.hud;

import dev.zalvidor.client.gui.render.BackdropBlur;
import dev.zalvidor.client.gui.render.GoonFont;
import dev.zalvidor.client.gui.render.Icons;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.setting.BooleanSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Common behaviour for the module HUDs that render a block of
 * {@code label: value} lines.
 * <p>
 * Subclasses just produce {@link #collect} lines; this decides how to draw
 * them: a single compact row or chip, a plain unframed list, or the framed
 * info panel when {@link #background} is on.
 */
public abstract class TextHudModule extends HudModule {

    /** The small-board panel geometry and styling. */
    public record Variant(String glyph, HudRenderUtil.Font glyphFont, float glyphScale, float minWidth,
                          float countLabelOffset, float countValueOffset, float rowIconSize, float rowDividerH,
                          float rowRightPad, float rowCenterOffset, float scale, int bgAlpha, float blurAlpha,
                          boolean split, boolean mutedRowDivider) {
        /** Blur strength derived from a background alpha, capped at 1. */
        private static float themeBlur(int alpha) {
            // Example: 159 gives 159 / 255 * 1.15, about 0.72; 255 gives 1.15, capped to 1.
            return Math.min(1.0f, alpha / 255.0f * 1.15f);
        }

        /**
         * Blur comes from themeBlur, not from bgAlpha, so POTIONS pairs a 200 background with
         * about 0.72 blur. The last two flags are split and mutedRowDivider.
         */
        public static final Variant POTIONS = new Variant("B", HudRenderUtil.Font.ICONS_NUR, 1.0f,
                95.0f, 22.0f, 3.0f, 8.0f, 7.0f, 8.0f, 2.1f, 1.05f, 200, themeBlur(159), false, true);
        public static final Variant COOLDOWNS = new Variant("C", HudRenderUtil.Font.ICONS_NUR, 1.0f,
                110.0f, 22.0f, 2.5f, 8.0f, 6.0f, 8.0f, 1.9f, 1.0f, 185, themeBlur(255), true, true);
        public static final Variant KEYBINDS = new Variant("M", HudRenderUtil.Font.ICONS, 1.18f,
                102.0f, 22.0f, 3.0f, 8.0f, 6.0f, 8.0f, 1.95f, 1.0f, 225, themeBlur(140), false, false);
    }

    /** Draws the chip, compact shell or panel background. */
    protected final BooleanSetting background = add(new BooleanSetting("background", "Background", true));
    protected final BooleanSetting shadow = add(new BooleanSetting("shadow", "Text shadow", true));

    /**
     * Filled by measure and only read by render, so render draws whatever the last measure
     * collected; render never calls collect itself.
     */
    private final List<Line> lines = new ArrayList<>();

    /**
     * Chip geometry in root units before compactUnit scaling: height, text x inset and em size.
     */
    private static final float CHIP_H = 10.6f;
    private static final float CHIP_PAD = 8.9f;
    private static final float CHIP_EM = 5.36f;

    protected TextHudModule(String id, String name, String description, Category category,
                            boolean enabledByDefault, HudPosition defaultPosition) {
        super(id, name, description, category, enabledByDefault, defaultPosition);
    }

    /** The text lines to show, in order. Called fresh on every measure. */
    protected abstract void collect(Minecraft mc, List<Line> lines, boolean editing);

    /**
     * Optional glyph shown before compact unframed rows. Return null (with no {@link #picture}) to keep the
     * icon-less layout.
     */
    protected Icons.Icon icon() {
        return Icons.Icon.DOTS;
    }

    /**
     * Optional picture name drawn before compact unframed rows. Null falls back to {@link #icon}'s vector glyph.
     */
    protected String picture() {
        // Only these ids get a raster picture by default; any other id falls back to icon().
        return switch (id()) {
            case "fps" -> "fps";
            case "ping" -> "ping";
            case "memory" -> "memory";
            case "coordinates" -> "coords";
            case "speed" -> "speedometer";
            default -> null;
        };
    }

    /** The draw size for {@link #picture} rows, in root units. */
    protected float pictureSize() {
        // The fps picture draws 1.5 units larger than the others.
        return "fps".equals(id()) ? 12.5f : 11.0f;
    }

    /** When true, a single line renders as a small rounded chip instead of the compact row. */
    protected boolean chip() {
        return false;
    }

    /** True, the value is drawn before a muted unit label, e.g. {@code 210 FPS}. */
    protected boolean valueFirst() {
        return false;
    }

    /** The optional count label shown in the panel header. Null leaves it out. */
    protected String countLabel() {
        return null;
    }

    /** The count to print on a small-board panel. Defaults to {@link #collect}'s line count. */
    protected int count(List<Line> lines) {
        return lines.size();
    }

    /** The small-board panel's title, printed beside the glyph. */
    protected String title() {
        return name();
    }

    /** The small-board panel chrome. */
    protected Variant variant() {
        return Variant.POTIONS;
    }

    /**
     * Layout choice here must use the same conditions and formulas as render's branches, since
     * render draws from these lines and resets the size to what it drew.
     */
    @Override
    protected final void measure(Minecraft mc, boolean editing) {
        lines.clear();
        collect(mc, lines, editing);
        // No lines gives a 1x1 placeholder, and render then draws nothing.
        if (lines.isEmpty()) {
            setSize(1, 1);
            return;
        }
        // A count label forces the panel or plain list even for a single line.
        if (lines.size() == 1 && countLabel() == null) {
            Line only = lines.get(0);
            if (chip()) {
                var parts = only.label().isEmpty() ? only.value() : only.label() + " " + only.value();
                float unit = HudRenderUtil.compactUnit();
                float em = CHIP_EM;
                var font = HudRenderUtil.Font.INTER_BOLD;
                // Example: text 20 units wide at unit 1.0 gives w = 37.8, stored as 38 by 11.
                float w = 17.8f + HudRenderUtil.width(parts, em * font.lineHeight, font);
                setSize(Math.round(w * unit), Math.round(CHIP_H * unit));
                return;
            }
            // Frameless HUD: one gate for a vector `icon` or a raster `picture`, because width and draw must agree
            // or the hit area would lie about the drawn row.
            float w = (picture() != null || icon() != null) ? 26f : 5f;
            // Width sums each segment's layoutGap, not its drawn gap, and setSize adds 5 trailing
            // units.
            for (Segment part : (only.segments() != null ? only.segments() : segments(only))) {
                w += part.layoutGap() + HudRenderUtil.width(part.text(), 18f, font(part));
            }
            float unit = HudRenderUtil.compactUnit();
            setSize(Math.round((w + 5f) * unit), Math.round(20f * unit));
            return;
        }
        if (background.isOn()) { // mirrors panel()
            Variant variant = variant();
            float base = HudRenderUtil.panelFontSize(variant.scale());
            float width = Math.max(variant.minWidth(),
                    HudRenderUtil.headerWidth(base, title(), countLabel() == null ? null : countLabel() + ":",
                            Integer.toString(count(lines)), variant.countLabelOffset()));
            for (Line line : lines) {
                // Row width is 18 for icon and divider, then label, a 4-unit gap, value and right
                // pad. Example with POTIONS: label 20 and value 15 give 65, under minWidth 95, so
                // 95 stands.
                width = Math.max(width, 18f + HudRenderUtil.width(line.label(), base, HudRenderUtil.Font.ONEST_MEDIUM)
                        + 4f + HudRenderUtil.width(line.value(), base, HudRenderUtil.Font.ONEST_MEDIUM)
                        + variant.rowRightPad());
            }
            float unit = HudRenderUtil.panelUnit(variant.scale());
            // The header takes 25 units and each row 11; three rows give 58 before panelUnit
            // scaling.
            setSize(Math.round(width * unit), Math.round((25f + lines.size() * 11f) * unit));
            return;
        }
        float em = 4.7f;
        float lineH = 6.5f;
        float labelW = 0f;
        float width = 0f;
        // The labels share the widest label's column, so every value starts at the same x.
        for (Line line : lines) {
            labelW = Math.max(labelW, GoonFont.width(line.label(), em, GoonFont.Weight.ONEST_MEDIUM));
        }
        for (Line line : lines) {
            float valueW = GoonFont.width(line.value(), em, GoonFont.Weight.ONEST);
            width = Math.max(width, (line.label().isEmpty() ? 0f : labelW + 4f) + valueW);
        }
        // Height matches plain(): 1 top inset plus 6.5 per line, so three lines give 20.5, rounded
        // to 21.
        setSize(Math.round(width + 2f), Math.round(1 + lines.size() * lineH));
    }

    @Override
    protected final void render(GuiGraphicsExtractor g, Minecraft mc, boolean editing) {
        // Relies on the lines from the last measure; an empty list draws nothing.
        if (lines.isEmpty()) {
            setSize(1, 1);
            return;
        }
        // Branch order matches measure: chip, compact row, framed panel, plain list.
        if (lines.size() == 1 && countLabel() == null && chip()) {
            chip(g, lines.get(0));
        } else if (lines.size() == 1 && countLabel() == null) {
            compact(g, lines.get(0));
        } else if (background.isOn()) {
            panel(g);
        } else {
            plain(g);
        }
    }

    private void chip(GuiGraphicsExtractor g, Line line) {
        String text = line.label().isEmpty() ? line.value() : line.label() + " " + line.value();
        float em = CHIP_EM;
        var font = HudRenderUtil.Font.INTER_BOLD;
        float w = 17.8f + HudRenderUtil.width(text, em * font.lineHeight, font);
        float s = HudRenderUtil.compactUnit();
        // Size is reset from the drawn geometry and clamped to at least 1x1.
        setSize(Math.max(1, Math.round(w * s)), Math.max(1, Math.round(CHIP_H * s)));
        g.pose().pushMatrix();
        g.pose().scale(s, s);
        // With background off only the text draws; the chip keeps the same size.
        if (background.isOn()) {
            HudRenderUtil.glassFill(g, 0, 0, w, CHIP_H, 5.3f, 5.3f,
                    0x660C0C0C, 0x660C0C0C, BackdropBlur.available(), 1f);
        }
        // Inter ascender/capHeight centres the bold cap letters inside the chip.
        float capY = 4.8f + (0.367f - font.ascender) * em;
        // The default value colour 0xFFF4F5F7 is swapped for 0xFFF4F4F4, matching segments(); any
        // other colour passes through.
        int color = line.color() == 0xFFF4F5F7 ? 0xFFF4F4F4 : line.color();
        HudRenderUtil.text(g, text, CHIP_PAD, capY, em * font.lineHeight, font, color);
        g.pose().popMatrix();
    }

    private void compact(GuiGraphicsExtractor g, Line line) {
        // Measurement follows the same list as drawing, or width() would define the wrong hit area.
        var parts = line.segments() != null ? line.segments() : segments(line);
        // Same single gate as measure(): a `picture` row reserves the icon's inset and divider even
        // when the vector `icon` is null.
        boolean hasIcon = picture() != null || icon() != null;
        float textX = hasIcon ? 26f : 5f;
        float x = textX;
        for (Segment part : parts) {
            x += part.layoutGap() + HudRenderUtil.width(part.text(), 18f, font(part));
        }
        // Five trailing units after the last segment, the same padding measure adds.
        float w = x + 5f;
        float s = HudRenderUtil.compactUnit();
        setSize(Math.max(1, Math.round(w * s)), Math.max(1, Math.round(20f * s)));

        HudRenderUtil.CompactPalette palette = HudRenderUtil.CompactPalette.current();
        g.pose().pushMatrix();
        g.pose().scale(s, s);
        HudRenderUtil.compactShell(g, w, palette, background.isOn());
        if (hasIcon) {
            float iconSize = pictureSize();
            float iconY = (20f - iconSize) * 0.5f; // centred vertically in the row
            // The picture wins when it draws; otherwise fall back to the vector icon.
            if (picture() == null || !Icons.drawPicture(g, picture(), 5f, iconY, iconSize, palette.icon())) {
                Icons.draw(g, icon(), 5f, iconY, iconSize, palette.icon());
            }
            // The divider is 12 units tall in the 20-unit row, so its top sits at 4; x = 21 puts
            // it between the icon and the text start at 26.
            float dH = 12f;
            HudRenderUtil.bar(g, 21f, (20f - dH) / 2f, 0.6f, dH, palette.divider());
        }
        x = textX;
        float baseline = 1f;
        // Shadows only on frameless rows; with the shell drawn the text has none.
        boolean shadowText = !background.isOn() && shadow.isOn();
        for (Segment part : parts) {
            // The drawn position uses gap while the width above used layoutGap; they differ only
            // for segments built with gap(drawn, reserved).
            x += part.gap();
            if (shadowText) {
                HudRenderUtil.text(g, part.text(), x + 0.6f, baseline + 0.6f, 18f, font(part), 0x8C000000);
            }
            HudRenderUtil.text(g, part.text(), x, baseline, 18f, font(part), part.color());
            x += HudRenderUtil.width(part.text(), 18f, font(part));
        }
        g.pose().popMatrix();
    }

    /** Maps a segment weight onto the ONEST atlas used by frameless rows. */
    private static HudRenderUtil.Font font(Segment part) {
        // Any weight other than the two medium ones maps to regular ONEST.
        return part.weight() == GoonFont.Weight.MEDIUM || part.weight() == GoonFont.Weight.ONEST_MEDIUM
                ? HudRenderUtil.Font.ONEST_MEDIUM
                : HudRenderUtil.Font.ONEST;
    }

    /** Builds the default segments of a plain row, shared by draw and measurement so a row stays hit-test accurate. */
    private List<Segment> segments(Line line) {
        // The default value colour is drawn in the standard value ink.
        int value = line.color() == 0xFFF4F5F7 ? 0xFFF4F4F4 : line.color();
        List<Segment> out = new ArrayList<>();
        // Value alone when the label is empty, value then unit label when valueFirst, otherwise
        // label then value; the second segment gets a 2-unit gap.
        if (line.label().isEmpty()) {
            out.add(new Segment(line.value(), value, GoonFont.Weight.ONEST, 0f, 0f));
        } else if (valueFirst()) {
            out.add(new Segment(line.value(), value, GoonFont.Weight.ONEST, 0f, 0f));
            out.add(Segment.unit(line.label()).gap(2f));
        } else {
            out.add(Segment.unit(line.label()));
            out.add(new Segment(line.value(), value, GoonFont.Weight.ONEST, 2f, 2f));
        }
        return out;
    }

    private void panel(GuiGraphicsExtractor g) {
        Variant variant = variant();
        float base = HudRenderUtil.panelFontSize(variant.scale());
        String info = countLabel() == null ? null : countLabel() + ":";
        String countText = Integer.toString(count(lines));
        String title = title();
        float width = Math.max(variant.minWidth(),
                HudRenderUtil.headerWidth(base, title, info, countText, variant.countLabelOffset()));
        for (Line line : lines) {
            float labelW = HudRenderUtil.width(line.label(), base, HudRenderUtil.Font.ONEST_MEDIUM);
            float valueW = HudRenderUtil.width(line.value(), base, HudRenderUtil.Font.ONEST_MEDIUM);
            width = Math.max(width, 18f + labelW + 4f + valueW + variant.rowRightPad());
        }
        float height = 25f + lines.size() * 11f;
        float unit = HudRenderUtil.panelUnit(variant.scale());
        setSize(Math.max(1, Math.round(width * unit)), Math.max(1, Math.round(height * unit)));
        HudRenderUtil.Palette palette = HudRenderUtil.Palette.of(variant.bgAlpha());
        g.pose().pushMatrix();
        g.pose().scale(unit, unit);
        HudRenderUtil.panelChrome(g, width, height, palette, variant.split(), variant.blurAlpha(), true);
        HudRenderUtil.panelHeader(g, width, base, palette, variant.glyph(), variant.glyphFont(), variant.glyphScale(),
                title, info, countText, variant.countValueOffset());
        // Muted dividers use the palette's muted colour at alpha 130 instead of the divider
        // colour.
        int dividerColor = variant.mutedRowDivider() ? HudRenderUtil.setAlpha(palette.muted(), 130) : palette.divider();
        // The first row's centre sits below the 25-unit header by the variant's offset; each row
        // then steps 11 units.
        float centerY = 25f + variant.rowCenterOffset();
        for (Line line : lines) {
            float iconSize = variant.rowIconSize();
            rowIcon(g, line, 8f - iconSize * 0.5f, centerY - iconSize * 0.5f, iconSize, palette.counter());
            HudRenderUtil.bar(g, 14.75f, centerY - variant.rowDividerH() * 0.5f, 0.5f, variant.rowDividerH(),
                    dividerColor);
            // Default label/value colours take the panel palette.
            int nameColor = line.labelColor() != 0xFF8B9099 && line.labelColor() != 0xFFF4F5F7
                    ? line.labelColor() : palette.text();
            // With an empty label the value prints in the label column and no right-aligned value
            // follows.
            String name = line.label().isEmpty() ? line.value() : line.label();
            HudRenderUtil.text(g, name, 18f, centerY - base * 0.5f, base, HudRenderUtil.Font.ONEST_MEDIUM, nameColor);
            if (!line.label().isEmpty()) {
                // Either default colour falls back to the palette counter colour, so only explicit
                // colours survive the panel theme.
                int valueColor = line.color() != 0xFFF4F5F7 && line.color() != 0xFF8B9099
                        ? line.color() : palette.counter();
                float valueW = HudRenderUtil.width(line.value(), base, HudRenderUtil.Font.ONEST_MEDIUM);
                // Values are right-aligned against the row padding.
                HudRenderUtil.text(g, line.value(), width - variant.rowRightPad() - valueW, centerY - base * 0.5f,
                        base, HudRenderUtil.Font.ONEST_MEDIUM, valueColor);
            }
            centerY += 11f;
        }
        g.pose().popMatrix();
    }

    /** Draws a panel row's icon: an item, a sprite, or a vector glyph (falling back to {@link #icon}). */
    private void rowIcon(GuiGraphicsExtractor g, Line line, float x, float y, float size, int tint) {
        Object icon = line.icon();
        // An empty stack falls through to the vector branch, where it is not an Icons.Icon, so
        // icon() is drawn.
        if (icon instanceof ItemStack stack && !stack.isEmpty()) {
            g.pose().pushMatrix();
            g.pose().translate(x, y);
            // Items draw at 16 units and sprites at 18, so each is scaled down or up to size.
            g.pose().scale(size / 16f, size / 16f);
            g.item(stack, 0, 0);
            g.pose().popMatrix();
        } else if (icon instanceof Identifier sprite) {
            g.pose().pushMatrix();
            g.pose().translate(x, y);
            g.pose().scale(size / 18f, size / 18f);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, 0, 0, 18, 18);
            g.pose().popMatrix();
        } else {
            // A glyph on the line overrides icon(); a null icon() draws nothing.
            Icons.Icon vector = icon instanceof Icons.Icon glyph ? glyph : icon();
            if (vector != null) {
                Icons.draw(g, vector, x, y, size, tint);
            }
        }
    }

    private void plain(GuiGraphicsExtractor g) {
        float em = 4.7f;
        float lineH = 6.5f;
        float labelW = 0f;
        for (Line line : lines) {
            // Only non-empty labels widen the shared column; with no labels at all, values start
            // at x = 1.
            if (!line.label().isEmpty()) {
                labelW = Math.max(labelW, GoonFont.width(line.label(), em, GoonFont.Weight.ONEST_MEDIUM));
            }
        }
        float valueX = labelW > 0f ? labelW + 4f : 0f;
        float width = 0f;
        float y = 1f;
        for (Line line : lines) {
            if (line.label().isEmpty()) {
                GoonFont.draw(g, line.value(), 1f, y, em, GoonFont.Weight.ONEST, line.color(), shadow.isOn());
                width = Math.max(width, GoonFont.width(line.value(), em, GoonFont.Weight.ONEST));
            } else {
                GoonFont.draw(g, line.label(), 1f, y, em, GoonFont.Weight.ONEST_MEDIUM, line.labelColor(),
                        shadow.isOn());
                GoonFont.draw(g, line.value(), 1f + valueX, y, em, GoonFont.Weight.ONEST, line.color(),
                        shadow.isOn());
                width = Math.max(width, valueX + GoonFont.width(line.value(), em, GoonFont.Weight.ONEST));
            }
            y += lineH;
        }
        // Size comes from what was drawn; y ends at 1 + 6.5 per line, the same height measure
        // computes.
        setSize(Math.round(width + 2f), Math.round(y));
    }

    /**
     * A run of same-coloured text on one line, used by the compact row renderer.
     *
     * @param gap       spacing drawn before the segment
     * @param layoutGap spacing reserved before the segment when measuring
     */
    public record Segment(String text, int color, GoonFont.Weight weight, float gap, float layoutGap) {
        /** The muted label ink. */
        public static final int GREY = 0x88C7CBD3;
        /** Secondary data ink: the grey mixed slightly towards the value colour. */
        public static final int EXTRA = HudRenderUtil.mixColor(GREY, 0xFFF4F4F4, 0.18f);

        /** A segment with no gap before it. */
        public Segment(String text, int color, GoonFont.Weight weight) {
            this(text, color, weight, 0f, 0f);
        }

        /** A unit label: grey, medium weight. */
        public static Segment unit(String text) {
            return new Segment(text, GREY, GoonFont.Weight.ONEST_MEDIUM);
        }

        /** Same as {@link #unit}. */
        public static Segment label(String text) {
            return unit(text);
        }

        /** A value: cream ONEST. */
        public static Segment value(String text) {
            return new Segment(text, 0xFFF4F4F4, GoonFont.Weight.ONEST);
        }

        /** Secondary data, medium weight in the {@link #EXTRA} ink. */
        public static Segment extra(String text) {
            return new Segment(text, EXTRA, GoonFont.Weight.ONEST_MEDIUM);
        }

        /** Draw and reserve the same gap before this segment. */
        public Segment gap(float units) {
            // The same gap is drawn and reserved, so the row width moves with the glyph.
            return new Segment(text, color, weight, units, units);
        }

        /** Move a glyph without changing the reserved layout space. */
        public Segment gap(float drawn, float reserved) {
            // Drawn and reserved gaps may differ; the row width follows only the reserved one.
            return new Segment(text, color, weight, drawn, reserved);
        }

        /** A copy of this segment in another colour. */
        public Segment color(int color) {
            return new Segment(text, color, weight, gap, layoutGap);
        }
    }

    /**
     * One row, as data: a label, a value, their colours, optional ready-made
     * {@link Segment segments} printed verbatim, and an optional icon.
     */
    public record Line(String label, String value, int color, int labelColor, List<Segment> segments, Object icon) {
        public Line(String label, String value, int color, int labelColor) {
            this(label, value, color, labelColor, null, null);
        }

        /** A {@code label: value} row with the default label colour. */
        public Line(String label, String value, int color) {
            // 0xFF8B9099 is the default label colour; panel() treats it and 0xFFF4F5F7 as taking
            // the palette colour.
            this(label, value, color, 0xFF8B9099);
        }

        /** A row with the default value and label colours. */
        public Line(String label, String value) {
            this(label, value, 0xFFF4F5F7, 0xFF8B9099);
        }

        /**
         * Attach the row's icon: a {@link Icons.Icon} glyph, an {@link ItemStack} or a sprite
         * {@link Identifier}. With none the panel draws the module's {@link TextHudModule#icon}.
         */
        public Line withIcon(Object icon) {
            // Segments are kept, so a rich line can carry an icon too.
            return new Line(label, value, color, labelColor, segments, icon);
        }

        /** A row built from segments, used verbatim; its value is the concatenated text. */
        public static Line rich(List<Segment> segments) {
            StringBuilder text = new StringBuilder();
            for (Segment segment : segments) {
                text.append(segment.text());
            }
            // The empty label sends a single rich line down the chip or compact path; List.copyOf
            // keeps an unmodifiable snapshot and rejects null segments.
            return new Line("", text.toString(), 0xFFF4F5F7, 0xFF8B9099, List.copyOf(segments), null);
        }
    }
}
