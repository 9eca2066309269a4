/*
 * Creates and registers the mod's one creative item group under the id pokenet:main, with the
 * terminal block as its icon and a translatable title. The group lists the network blocks and the
 * two items in a fixed order. MAIN's static initializer builds the group and registers it.
 */
package dev.kevin.pokenet.item;

import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.registry.ModItems;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModItemGroups {
    public static final class_1761 MAIN = class_2378.method_10230(
        class_7923.field_44687,
        class_2960.method_60655("pokenet", "main"),
        FabricItemGroup.builder()
            .method_47320(() -> new class_1799(ModBlocks.POKENET_TERMINAL))
            .method_47321(class_2561.method_43471("itemGroup.pokenet.main"))
            .method_47317((displayContext, entries) -> {
                // Entries appear in the tab in the order they are added here, and a new block or
                // item shows up in the tab only once it is added to this list.
                entries.method_45421(ModBlocks.POKENET_TERMINAL);
                entries.method_45421(ModBlocks.POKEINTERFACE);
                entries.method_45421(ModBlocks.POKENET_CABLE);
                entries.method_45421(ModBlocks.POKENET_MODULE);
                entries.method_45421(ModBlocks.CRAFTING_MODULE);
                entries.method_45421(ModBlocks.CAPACITY_MODULE);
                entries.method_45421(ModBlocks.WIRELESS_LINK_MODULE);
                entries.method_45421(ModBlocks.SPEED_MODULE);
                entries.method_45421(ModBlocks.IMPORT_BUS);
                entries.method_45421(ModBlocks.EXPORT_BUS);
                entries.method_45421(ModItems.WIRELESS_POKENET_TERMINAL);
                entries.method_45421(ModItems.POKENET_WRENCH);
            })
            .method_47324()
    );

    private ModItemGroups() {
    }

    /**
     * Calling this static method forces the class to initialize, and that is when MAIN is built
     * and registered, so the group exists only after this class has been touched.
     */
    public static void register() {
    }
}
