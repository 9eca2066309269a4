/*
 * Registers PokeNet with Jade on the client, attaching the single block provider to ten block
 * classes: the base and four specialised modules, the cable, both buses, the interface and the
 * terminal. The provider chooses what to show from the block entity rather than the block class,
 * so each registration only makes Jade consult it.
 */
package dev.kevin.pokenet.compat.jade;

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

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade discovers this class through the annotation.
 */
@WailaPlugin
public final class PokeNetJadePlugin implements IWailaPlugin {
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        PokeNetJadeBlockProvider provider = PokeNetJadeBlockProvider.INSTANCE;
        registration.registerBlockComponent(provider, PokeNetModuleBlock.class);
        registration.registerBlockComponent(provider, PokeNetCraftingModuleBlock.class);
        registration.registerBlockComponent(provider, PokeNetCapacityModuleBlock.class);
        registration.registerBlockComponent(provider, PokeNetWirelessLinkModuleBlock.class);
        registration.registerBlockComponent(provider, PokeNetSpeedModuleBlock.class);
        // The cable is registered as well, and it gets whichever sections its block entity
        // matches, or just the owner and network lines.
        registration.registerBlockComponent(provider, PokeNetCableBlock.class);
        registration.registerBlockComponent(provider, PokeNetImportBusBlock.class);
        registration.registerBlockComponent(provider, PokeNetExportBusBlock.class);
        registration.registerBlockComponent(provider, PokeInterfaceBlock.class);
        registration.registerBlockComponent(provider, PokeNetTerminalBlock.class);
    }
}
