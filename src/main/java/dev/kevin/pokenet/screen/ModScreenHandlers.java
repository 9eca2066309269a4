/*
 * Registers six screen handler types under the pokenet namespace in static field initializers.
 * Each one is an ExtendedScreenHandlerType whose factory builds a handler from opening data
 * decoded by the paired PACKET_CODEC. Registration runs once, when the class is first initialized.
 */
package dev.kevin.pokenet.screen;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

public final class ModScreenHandlers {
    /**
     * The terminal and crafting terminal types both build PokeNetTerminalScreenHandler from
     * TerminalScreenOpeningData, and only their registry ids differ.
     */
    public static final class_3917<PokeNetTerminalScreenHandler> POKENET_TERMINAL = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("pokenet", "pokenet_terminal"),
            new ExtendedScreenHandlerType<>((syncId, playerInventory, openingData) -> new PokeNetTerminalScreenHandler(syncId, playerInventory, openingData), TerminalScreenOpeningData.PACKET_CODEC)
    );

    public static final class_3917<PokeNetTerminalScreenHandler> POKENET_CRAFTING_TERMINAL = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("pokenet", "pokenet_crafting_terminal"),
            new ExtendedScreenHandlerType<>((syncId, playerInventory, openingData) -> new PokeNetTerminalScreenHandler(syncId, playerInventory, openingData), TerminalScreenOpeningData.PACKET_CODEC)
    );

    /**
     * Module screens are built from ModuleScreenOpeningData, which carries the module position and
     * the role ordinal.
     */
    public static final class_3917<PokeNetModuleScreenHandler> POKENET_MODULE = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("pokenet", "pokenet_module"),
            new ExtendedScreenHandlerType<>((syncId, playerInventory, openingData) -> new PokeNetModuleScreenHandler(syncId, playerInventory, openingData), ModuleScreenOpeningData.PACKET_CODEC)
    );

    public static final class_3917<PokeInterfaceScreenHandler> POKEINTERFACE = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("pokenet", "pokeinterface"),
            new ExtendedScreenHandlerType<>((syncId, playerInventory, openingData) -> new PokeInterfaceScreenHandler(syncId, playerInventory, openingData), InterfaceScreenOpeningData.PACKET_CODEC)
    );

    /**
     * Import and export bus types build the same PokeNetBusScreenHandler from
     * BusScreenOpeningData, and differ only in registry id.
     */
    public static final class_3917<PokeNetBusScreenHandler> POKENET_IMPORT_BUS = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("pokenet", "import_bus"),
            new ExtendedScreenHandlerType<>((syncId, playerInventory, openingData) -> new PokeNetBusScreenHandler(syncId, playerInventory, openingData), BusScreenOpeningData.PACKET_CODEC)
    );

    public static final class_3917<PokeNetBusScreenHandler> POKENET_EXPORT_BUS = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("pokenet", "export_bus"),
            new ExtendedScreenHandlerType<>((syncId, playerInventory, openingData) -> new PokeNetBusScreenHandler(syncId, playerInventory, openingData), BusScreenOpeningData.PACKET_CODEC)
    );

    /**
     * Private constructor, because the class only holds static registrations.
     */
    private ModScreenHandlers() {
    }

    /**
     * Has an empty body, but calling it forces class initialization under the language rules, so
     * every registration above runs at that point.
     */
    public static void register() {
    }
}
