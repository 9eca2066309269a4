/*
 * Holds the identifiers of the GUI textures used by PokeNet screens, plus two helpers for using
 * them. Each constant is built by id, which puts the given name under the pokenet namespace in
 * textures/gui with a .png suffix. drawSolid fills a rectangle with one of these textures, and
 * terminal picks the terminal background that matches a row count and crafting mode.
 */
package dev.kevin.pokenet.client.screen;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class PokeNetGuiSkin {
    /**
     * Terminal backgrounds in three sizes, with and without crafting, chosen by terminal from the
     * visible row count.
     */
    public static final class_2960 TERMINAL_SMALL = id("terminal_small");
    public static final class_2960 TERMINAL_MEDIUM = id("terminal_medium");
    public static final class_2960 TERMINAL_LARGE = id("terminal_large");
    public static final class_2960 TERMINAL_CRAFTING_SMALL = id("terminal_crafting_small");
    public static final class_2960 TERMINAL_CRAFTING_MEDIUM = id("terminal_crafting_medium");
    public static final class_2960 TERMINAL_CRAFTING_LARGE = id("terminal_crafting_large");
    public static final class_2960 MODULE = id("module");
    public static final class_2960 MODULE_DRAWER = id("module_drawer");
    public static final class_2960 BUS = id("bus");
    public static final class_2960 INTERFACE = id("interface");
    /**
     * Colour-scheme textures for screen parts, mostly outer and inner pairs, plus headers, buttons
     * and scrollbar pieces.
     */
    public static final class_2960 BLUE_BG_OUTER = id("blue_bg_outer");
    public static final class_2960 BLUE_BG_INNER = id("blue_bg_inner");
    public static final class_2960 BLUE_HEADER = id("blue_header");
    public static final class_2960 BLUE_ACCENT = id("blue_accent");
    public static final class_2960 BLUE_PANEL_OUTER = id("blue_panel_outer");
    public static final class_2960 BLUE_PANEL_INNER = id("blue_panel_inner");
    public static final class_2960 BLUE_PANEL_MUTED_OUTER = id("blue_panel_muted_outer");
    public static final class_2960 BLUE_PANEL_MUTED_INNER = id("blue_panel_muted_inner");
    public static final class_2960 BLUE_SLOT_OUTER = id("blue_slot_outer");
    public static final class_2960 BLUE_SLOT_INNER = id("blue_slot_inner");
    public static final class_2960 BLUE_BUTTON_FILL = id("blue_button_fill");
    public static final class_2960 BLUE_BUTTON_FILL_DISABLED = id("blue_button_fill_disabled");
    public static final class_2960 BLUE_SCROLLBAR_TRACK = id("blue_scrollbar_track");
    public static final class_2960 BLUE_SCROLLBAR_THUMB = id("blue_scrollbar_thumb");
    public static final class_2960 BLUE_SCROLLBAR_THUMB_ACTIVE = id("blue_scrollbar_thumb_active");
    public static final class_2960 GREEN_BG_OUTER = id("green_bg_outer");
    public static final class_2960 GREEN_BG_INNER = id("green_bg_inner");
    public static final class_2960 GREEN_HEADER = id("green_header");
    public static final class_2960 GREEN_PANEL_OUTER = id("green_panel_outer");
    public static final class_2960 GREEN_PANEL_INNER = id("green_panel_inner");
    public static final class_2960 GREEN_SLOT_OUTER = id("green_slot_outer");
    public static final class_2960 GREEN_SLOT_INNER = id("green_slot_inner");
    public static final class_2960 GREEN_SCROLLBAR_TRACK = id("green_scrollbar_track");
    public static final class_2960 GREEN_SCROLLBAR_THUMB = id("green_scrollbar_thumb");

    /**
     * Holds only static members; the private constructor prevents instances.
     */
    private PokeNetGuiSkin() {
    }

    /**
     * Passes a 1 by 1 texture size with UV origin 0,0, so the texture coordinates run from 0 to
     * width and from 0 to height. A one-colour image therefore fills the rectangle evenly at any
     * size.
     */
    public static void drawSolid(class_332 context, class_2960 texture, int x, int y, int width, int height) {
        context.method_25290(texture, x, y, 0.0F, 0.0F, width, height, 1, 1);
    }

    /**
     * Only 4 and 8 have their own sizes; any other count, including 0 or a negative number, gives
     * the medium variant. For example, terminal(true, 8) returns TERMINAL_CRAFTING_LARGE and
     * terminal(false, 6) returns TERMINAL_MEDIUM.
     */
    public static class_2960 terminal(boolean crafting, int visibleRows) {
        return switch (visibleRows) {
            case 4 -> crafting ? TERMINAL_CRAFTING_SMALL : TERMINAL_SMALL;
            case 8 -> crafting ? TERMINAL_CRAFTING_LARGE : TERMINAL_LARGE;
            default -> crafting ? TERMINAL_CRAFTING_MEDIUM : TERMINAL_MEDIUM;
        };
    }

    /**
     * For example, id("bus") gives pokenet:textures/gui/bus.png; the name is inserted as given,
     * with no checks.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655("pokenet", "textures/gui/" + path + ".png");
    }
}
