/*
 * Appends extra gray tooltip lines to hovered item stacks while the module is enabled. register
 * hooks the Fabric tooltip event once. Each tooltip then goes through the static instance that the
 * constructor sets, so nothing is added until a module has been constructed. append collects one
 * string for each enabled feature that applies to the stack, then adds a heading and those strings
 * only if at least one was produced. preview caps, cleans and wraps a book's first page into at
 * most four short lines.
 */
package dev.zalvidor.client.modules.inventory;

import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;

/** Shift-hover item analysis with deliberate work and display limits. */
public final class ItemDetails extends Module {

    /**
     * Set by the constructor and read by the tooltip listener, which does nothing while it is
     * still null.
     */
    private static ItemDetails instance;
    /**
     * Guards register so that repeated calls add only one listener to the shared tooltip event.
     */
    private static boolean registered;
    /**
     * When on, details appear only while Shift is held; when off, they appear on every hover.
     */
    private final BooleanSetting shift = add(new BooleanSetting("shift", "Only while holding Shift", true));
    private final BooleanSetting durability = add(new BooleanSetting("durability", "Durability and percentage", true));
    private final BooleanSetting stackSize = add(new BooleanSetting("stack_size", "Stack count and capacity", true));
    private final BooleanSetting food = add(new BooleanSetting("food", "Food hunger and saturation", false));
    private final BooleanSetting books = add(new BooleanSetting("books", "Bounded first-page book preview", true));
    private final BooleanSetting contents = add(new BooleanSetting("contents", "Known container stack count", false));
    private final BooleanSetting identifier = add(new BooleanSetting("identifier", "Item identifier", false));

    public ItemDetails() {
        super("item_details", "Item Details",
                "Shift-hover durability, stack information and short book previews",
                Category.INVENTORY, false);
        instance = this;
    }

    public static void register() {
        if (registered) return;
        registered = true;
        // Returns early without a player or for an empty stack, so tooltips shown before joining a
        // world are left untouched.
        ItemTooltipCallback.EVENT.register((stack, context, flags, lines) -> {
            ItemDetails self = instance;
            Minecraft mc = Minecraft.getInstance();
            if (self == null || !self.isEnabled() || mc.player == null || stack.isEmpty()) return;
            if (self.shift.isOn() && !mc.hasShiftDown()) return;
            self.append(mc, stack, lines);
        });
    }

    private void append(Minecraft mc, ItemStack stack, List<Component> lines) {
        List<String> extra = new ArrayList<>(10);
        if (durability.isOn() && stack.isDamageableItem()) {
            int max = stack.getMaxDamage();
            // Clamps remaining uses into 0..max so an out-of-range damage value can't show
            // negative or above-max durability; e.g. max 250 and damage 50 give 200 / 250 (80%).
            int left = Math.max(0, Math.min(max, max - stack.getDamageValue()));
            // The max > 0 check keeps the percentage from dividing by zero.
            if (max > 0) extra.add("Durability: " + left + " / " + max
                    + " (" + Math.round(left * 100.0 / max) + "%)");
        }
        // Unstackable items (max stack size 1) get no stack line.
        if (stackSize.isOn() && stack.getMaxStackSize() > 1) {
            extra.add("Stack: " + stack.getCount() + " / " + stack.getMaxStackSize());
        }
        FoodProperties nutrition = stack.get(DataComponents.FOOD);
        // Non-finite saturation is skipped so %.1f never prints NaN or Infinity; Locale.ROOT keeps
        // the decimal separator a period.
        if (food.isOn() && nutrition != null && Float.isFinite(nutrition.saturation())) {
            extra.add(String.format(Locale.ROOT, "Food: +%d hunger / +%.1f saturation",
                    nutrition.nutrition(), nutrition.saturation()));
        }
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (contents.isOn() && container != null) {
            // Counts at most 64 nonempty stacks and appends a plus if more remain; e.g. 70 stacks
            // stop the loop at 64 and show "64+".
            int seen = 0;
            var iterator = container.nonEmptyItems().iterator();
            while (seen < 64 && iterator.hasNext()) {
                iterator.next();
                seen++;
            }
            extra.add("Known contents: " + seen + (iterator.hasNext() ? "+" : "") + " nonempty stacks");
        }
        if (books.isOn()) {
            // Page text is read in its filtered or raw form to match the client's text-filtering
            // setting.
            boolean filtered = mc.isTextFilteringEnabled();
            WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            WritableBookContent writable = stack.get(DataComponents.WRITABLE_BOOK_CONTENT);
            String first = null;
            int pages = 0;
            // Written content wins if both components are present; written pages are components
            // needing getString, while writable pages are already plain strings.
            if (written != null) {
                pages = written.pages().size();
                if (pages > 0) first = written.pages().getFirst().get(filtered).getString();
            } else if (writable != null) {
                pages = writable.pages().size();
                if (pages > 0) first = writable.pages().getFirst().get(filtered);
            }
            if (written != null || writable != null) {
                extra.add("Book: " + pages + " pages");
                // A blank first page yields only the page-count line.
                if (first != null && !first.isBlank()) extra.addAll(preview(first));
            }
        }
        if (identifier.isOn()) {
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            // Skipped when an existing tooltip line already equals the id, so the identifier is
            // never shown twice.
            if (lines.stream().noneMatch(line -> line.getString().equals(id))) extra.add(id);
        }
        if (extra.isEmpty()) return;
        lines.add(Component.literal("Goon · Item Details").withStyle(ChatFormatting.DARK_AQUA));
        for (String text : extra) lines.add(Component.literal(text).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Caps work first: at most 512 chars, then at most 256 code points. It then collapses control
     * and whitespace runs into single spaces and wraps greedily into at most four lines of up to
     * 42 code points. An ellipsis marks the last line when anything was cut or left unwrapped.
     */
    private static List<String> preview(String page) {
        boolean cut = page.length() > 512;
        if (cut) {
            // Must not slice an astral code point.
            int end = 512;
            // If char 511 is a high surrogate, its low half sits at index 512, so ending at 511
            // keeps the pair whole.
            if (Character.isHighSurrogate(page.charAt(end - 1))) end--;
            page = page.substring(0, end);
        }
        int count = page.codePointCount(0, page.length());
        if (count > 256) {
            cut = true;
            page = page.substring(0, page.offsetByCodePoints(0, 256));
        }
        page = page.replaceAll("[\\p{Cntrl}\\s]+", " ").trim();
        List<String> result = new ArrayList<>(4);
        int offset = 0;
        while (offset < page.length() && result.size() < 4) {
            int remaining = page.codePointCount(offset, page.length());
            int end = page.offsetByCodePoints(offset, Math.min(42, remaining));
            if (end < page.length()) {
                // Searching back from end also finds a space exactly at end, so a word ending on
                // the limit keeps a full line; with no space after offset the line breaks
                // mid-word.
                int space = page.lastIndexOf(' ', end);
                if (space > offset) end = space;
            }
            result.add(page.substring(offset, end).strip());
            // Leading spaces are skipped so the next line never starts with one.
            offset = end;
            while (offset < page.length() && page.charAt(offset) == ' ') offset++;
        }
        // offset short of the length means text was left over after four lines.
        if (!result.isEmpty() && (cut || offset < page.length())) {
            result.set(result.size() - 1, result.getLast() + " …");
        }
        return result;
    }
}
