/*
 * Hooks the PokeNet terminal into JEI's recipe transfer. A typed handler covers JEI's crafting
 * category, and a universal handler receives recipes of any type and filters them itself; both use
 * JEI's transfer helper to build their errors.
 */
package dev.kevin.pokenet.compat.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JeiPlugin
public final class PokeNetJeiPlugin implements IModPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger(PokeNetJeiPlugin.class);
    /**
     * The id pokenet:jei_plugin is the uid this plugin reports to JEI.
     */
    private static final class_2960 UID = class_2960.method_60655("pokenet", "jei_plugin");

    @Override
    public class_2960 getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        LOGGER.info("Registering PokeNet JEI recipe transfer handlers");
        registration.addRecipeTransferHandler(
                new PokeNetTerminalRecipeTransferHandler(registration.getTransferHelper()),
                RecipeTypes.CRAFTING
        );
        registration.addUniversalRecipeTransferHandler(
                new PokeNetUniversalRecipeTransferHandler(registration.getTransferHelper())
        );
    }
}
