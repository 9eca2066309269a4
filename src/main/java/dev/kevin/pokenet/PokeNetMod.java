/*
 * Runs the mod's registration hooks once when the loader initializes the mod, in a fixed order:
 * blocks, items, block entities, screen handlers, item groups, networking, break events and the
 * module worker return service. The hook for the optional accessories integration is then run only
 * when that mod is present.
 */
package dev.kevin.pokenet;

import dev.kevin.pokenet.block.entity.ModBlockEntities;
import dev.kevin.pokenet.integration.accessories.AccessoriesCompat;
import dev.kevin.pokenet.integration.cobblemon.ModuleWorkerReturnService;
import dev.kevin.pokenet.item.ModItemGroups;
import dev.kevin.pokenet.network.ModNetworking;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.registry.ModItems;
import dev.kevin.pokenet.screen.ModScreenHandlers;
import dev.kevin.pokenet.util.PokeNetBreakEvents;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class PokeNetMod implements ModInitializer {

    public static final String MOD_ID = "pokenet";

    @Override
    public void onInitialize() {
        ModBlocks.register();
        ModItems.register();
        ModBlockEntities.register();
        ModScreenHandlers.register();
        ModItemGroups.register();
        ModNetworking.register();
        PokeNetBreakEvents.register();
        ModuleWorkerReturnService.register();

        // The "accessories" mod id is checked at startup, so AccessoriesCompat.init() is never
        // called in an install without that mod.
        if (FabricLoader.getInstance().isModLoaded("accessories")) {
            AccessoriesCompat.init();
        }
    }
}
