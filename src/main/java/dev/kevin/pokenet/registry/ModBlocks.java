/*
 * Registers the mod's blocks and their block items under the pokenet namespace. Each static field
 * builds a block with its settings and passes it through register, so every block is registered
 * when the class initializes. register() then adds one block item per block under the same path.
 * Calling register() first initializes the class, so each block is already registered before its
 * item is created.
 */
package dev.kevin.pokenet.registry;

import dev.kevin.pokenet.block.PokeInterfaceBlock;
import dev.kevin.pokenet.block.PokeNetCableBlock;
import dev.kevin.pokenet.block.PokeNetCapacityModuleBlock;
import dev.kevin.pokenet.block.PokeNetCraftingModuleBlock;
import dev.kevin.pokenet.block.PokeNetExportBusBlock;
import dev.kevin.pokenet.block.PokeNetImportBusBlock;
import dev.kevin.pokenet.block.PokeNetModuleBlock;
import dev.kevin.pokenet.block.PokeNetSpeedModuleBlock;
import dev.kevin.pokenet.block.PokeNetTerminalBlock;
import dev.kevin.pokenet.block.PokeNetWirelessLinkModuleBlock;

import net.fabricmc.fabric.api.object.builder.v1.block.FabricBlockSettings;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3620;
import net.minecraft.class_7923;

public final class ModBlocks {
    /**
     * Luminance reads the FRONT_STATE property: 0 when it is BLANK and 5 for any other front
     * state.
     */
    public static final class_2248 POKENET_TERMINAL = register("pokenet_terminal", new PokeNetTerminalBlock(FabricBlockSettings.create()
            .mapColor(class_3620.field_25706)
            .requiresTool()
            .strength(3.5f)
            .sounds(class_2498.field_11533)
            .luminance(state -> state.method_11654(PokeNetTerminalBlock.FRONT_STATE) == PokeNetTerminalBlock.FrontState.BLANK ? 0 : 5)));
    /**
     * Like the terminal, it omits nonOpaque; at 4.0 it has the highest strength in this class.
     */
    public static final class_2248 POKEINTERFACE = register("pokeinterface", new PokeInterfaceBlock(FabricBlockSettings.create()
            .mapColor(class_3620.field_16026)
            .requiresTool()
            .strength(4.0f)
            .sounds(class_2498.field_11533)));
    /**
     * Every block from here down calls nonOpaque, unlike the terminal and interface above.
     */
    public static final class_2248 POKENET_MODULE = register("pokenet_module", new PokeNetModuleBlock(FabricBlockSettings.create()
            .mapColor(class_3620.field_25706)
            .requiresTool()
            .strength(3.0f)
            .sounds(class_2498.field_11533)
            .nonOpaque()));
    public static final class_2248 CRAFTING_MODULE = register("crafting_module", new PokeNetCraftingModuleBlock(FabricBlockSettings.create()
            .mapColor(class_3620.field_25706)
            .requiresTool()
            .strength(3.0f)
            .sounds(class_2498.field_11533)
            .nonOpaque()));
    public static final class_2248 CAPACITY_MODULE = register("capacity_module", new PokeNetCapacityModuleBlock(FabricBlockSettings.create()
            .mapColor(class_3620.field_25706)
            .requiresTool()
            .strength(3.0f)
            .sounds(class_2498.field_11533)
            .nonOpaque()));
    public static final class_2248 WIRELESS_LINK_MODULE = register("wireless_link_module", new PokeNetWirelessLinkModuleBlock(FabricBlockSettings.create()
            .mapColor(class_3620.field_25706)
            .requiresTool()
            .strength(3.0f)
            .sounds(class_2498.field_11533)
            .nonOpaque()));
    /**
     * The only block here with map color field_16010 instead of field_25706 or field_16026.
     */
    public static final class_2248 SPEED_MODULE = register("speed_module", new PokeNetSpeedModuleBlock(FabricBlockSettings.create()
            .mapColor(class_3620.field_16010)
            .requiresTool()
            .strength(3.0f)
            .sounds(class_2498.field_11533)
            .nonOpaque()));
    /**
     * The lowest strength in this class, 1.5.
     */
    public static final class_2248 POKENET_CABLE = register("pokenet_cable", new PokeNetCableBlock(FabricBlockSettings.create()
            .mapColor(class_3620.field_25706)
            .requiresTool()
            .strength(1.5f)
            .sounds(class_2498.field_11533)
            .nonOpaque()));
    public static final class_2248 IMPORT_BUS = register("import_bus", new PokeNetImportBusBlock(FabricBlockSettings.create()
            .mapColor(class_3620.field_25706)
            .requiresTool()
            .strength(2.5f)
            .sounds(class_2498.field_11533)
            .nonOpaque()));
    public static final class_2248 EXPORT_BUS = register("export_bus", new PokeNetExportBusBlock(FabricBlockSettings.create()
            .mapColor(class_3620.field_25706)
            .requiresTool()
            .strength(2.5f)
            .sounds(class_2498.field_11533)
            .nonOpaque()));

    private ModBlocks() {
    }

    /**
     * Each path must match the one used for its block field, because the item is registered under
     * the same identifier; a block left out of this list gets no item.
     */
    public static void register() {
        registerBlockItem("pokenet_terminal", POKENET_TERMINAL);
        registerBlockItem("pokeinterface", POKEINTERFACE);
        registerBlockItem("pokenet_module", POKENET_MODULE);
        registerBlockItem("crafting_module", CRAFTING_MODULE);
        registerBlockItem("capacity_module", CAPACITY_MODULE);
        registerBlockItem("wireless_link_module", WIRELESS_LINK_MODULE);
        registerBlockItem("speed_module", SPEED_MODULE);
        registerBlockItem("pokenet_cable", POKENET_CABLE);
        registerBlockItem("import_bus", IMPORT_BUS);
        registerBlockItem("export_bus", EXPORT_BUS);
    }

    /**
     * Registers the block under id(path) in class_7923.field_41175 and returns the result, so each
     * field initializer registers and assigns in one expression.
     */
    private static class_2248 register(String path, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, id(path), block);
    }

    /**
     * Wraps the block in a class_1747 with default settings and registers it in
     * class_7923.field_41178 under the block's path; the item is not kept in any field.
     */
    private static void registerBlockItem(String path, class_2248 block) {
        class_2378.method_10230(class_7923.field_41178, id(path), new class_1747(block, new class_1792.class_1793()));
    }

    /**
     * Public so other code can build pokenet identifiers; id("import_bus") yields
     * pokenet:import_bus.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655("pokenet", path);
    }
}
