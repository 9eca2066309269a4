/*
 * Registers the wireless terminal and wrench items in static initializers, each under a pokenet
 * path and built with settings given method_7889(1).
 */
package dev.kevin.pokenet.registry;

import dev.kevin.pokenet.item.PokeNetWrenchItem;
import dev.kevin.pokenet.item.WirelessPokeNetTerminalItem;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModItems {
    public static final class_1792 WIRELESS_POKENET_TERMINAL = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("pokenet", "wireless_pokenet_terminal"),
            new WirelessPokeNetTerminalItem(new class_1792.class_1793().method_7889(1))
    );
    public static final class_1792 POKENET_WRENCH = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("pokenet", "pokenet_wrench"),
            new PokeNetWrenchItem(new class_1792.class_1793().method_7889(1))
    );

    private ModItems() {
    }

    /**
     * The body is empty; the call matters because it initializes the class, which runs both
     * registrations above.
     */
    public static void register() {
    }
}
