/*
 * Registers the mod's five block entity types in class_7923.field_41181 under the "pokenet"
 * namespace, each tied to the ModBlocks blocks that may hold it. All registration happens in
 * static field initializers, so it runs when this class is first initialized.
 */
package dev.kevin.pokenet.block.entity;

import dev.kevin.pokenet.registry.ModBlocks;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModBlockEntities {

    public static final class_2591<PokeNetTerminalBlockEntity> POKENET_TERMINAL = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("pokenet", "pokenet_terminal"),
            FabricBlockEntityTypeBuilder.create(
                    PokeNetTerminalBlockEntity::new,
                    ModBlocks.POKENET_TERMINAL
            ).build()
    );

    public static final class_2591<PokeInterfaceBlockEntity> POKEINTERFACE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("pokenet", "pokeinterface"),
            FabricBlockEntityTypeBuilder.create(
                    PokeInterfaceBlockEntity::new,
                    ModBlocks.POKEINTERFACE
            ).build()
    );
    
    /**
     * One type is shared by all five module blocks, so each of them creates a
     * PokeNetModuleBlockEntity.
     */
    public static final class_2591<PokeNetModuleBlockEntity> POKENET_MODULE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("pokenet", "pokenet_module"),
            FabricBlockEntityTypeBuilder.create(
                    PokeNetModuleBlockEntity::new,
                    ModBlocks.POKENET_MODULE,
                    ModBlocks.CRAFTING_MODULE,
                    ModBlocks.CAPACITY_MODULE,
                    ModBlocks.WIRELESS_LINK_MODULE,
                    ModBlocks.SPEED_MODULE
            ).build()
    );

    public static final class_2591<PokeNetCableBlockEntity> POKENET_CABLE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("pokenet", "pokenet_cable"),
            FabricBlockEntityTypeBuilder.create(
                    PokeNetCableBlockEntity::new,
                    ModBlocks.POKENET_CABLE
            ).build()
    );

    /**
     * The import and export buses share one entity type and one entity class.
     */
    public static final class_2591<PokeNetBusBlockEntity> POKENET_BUS = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("pokenet", "pokenet_bus"),
            FabricBlockEntityTypeBuilder.create(
                    PokeNetBusBlockEntity::new,
                    ModBlocks.IMPORT_BUS,
                    ModBlocks.EXPORT_BUS
            ).build()
    );

    private ModBlockEntities() {
    }

    /**
     * The body is empty: calling it initializes the class, which runs the registrations above.
     * Those initializers read ModBlocks fields, which initializes ModBlocks first if it has not
     * been already.
     */
    public static void register() {
    }
}
