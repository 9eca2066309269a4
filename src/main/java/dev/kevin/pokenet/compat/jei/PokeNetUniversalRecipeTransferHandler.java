/*
 * Lets JEI's transfer button fill the PokeNet crafting terminal from any recipe whose holder wraps
 * a class_3955. Once the recipe passes that filter, it runs the same steps as the typed crafting
 * handler: it rejects a terminal without a crafting grid, reuses that handler's slot mapping, and
 * checks the result with canTransferRecipe. Only on a real transfer does it send a
 * TerminalRecipeTransferPayload holding the container's field_7763, the holder's comp_1932, the
 * maxTransfer flag and the slot requests.
 */
package dev.kevin.pokenet.compat.jei;

import dev.kevin.pokenet.network.TerminalRecipeTransferPayload;
import dev.kevin.pokenet.screen.ModScreenHandlers;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3917;
import net.minecraft.class_3955;
import net.minecraft.class_8786;

public final class PokeNetUniversalRecipeTransferHandler
        implements IUniversalRecipeTransferHandler<PokeNetTerminalScreenHandler> {
    private final IRecipeTransferHandlerHelper transferHelper;

    public PokeNetUniversalRecipeTransferHandler(IRecipeTransferHandlerHelper transferHelper) {
        this.transferHelper = transferHelper;
    }

    @Override
    public Class<? extends PokeNetTerminalScreenHandler> getContainerClass() {
        return PokeNetTerminalScreenHandler.class;
    }

    @Override
    public Optional<class_3917<PokeNetTerminalScreenHandler>> getMenuType() {
        return Optional.of(ModScreenHandlers.POKENET_CRAFTING_TERMINAL);
    }

    @Override
    public IRecipeTransferError transferRecipe(
            PokeNetTerminalScreenHandler container,
            Object recipe,
            IRecipeSlotsView recipeSlots,
            class_1657 player,
            boolean maxTransfer,
            boolean doTransfer
    ) {
        // Anything that is not a class_8786 holding a class_3955 is reported as unsupported before
        // any terminal check runs.
        if (!(recipe instanceof class_8786<?> rawRecipe) || !(rawRecipe.comp_1933() instanceof class_3955)) {
            // Unsupported recipes get an internal error rather than a tooltip message.
            return transferHelper.createInternalError();
        }

        // The unchecked cast rests on the instanceof test above on the holder's comp_1933.
        @SuppressWarnings("unchecked")
        class_8786<class_3955> craftingRecipe = (class_8786<class_3955>) rawRecipe;
        // The grid check only runs after the recipe type has been accepted.
        if (!container.hasCraftingGrid()) {
            return transferHelper.createUserErrorWithTooltip(class_2561.method_43471("message.pokenet.jei_requires_crafting_terminal"));
        }

        // Reusing the typed handler's mapping means both handlers send the same slot layout for a
        // given recipe.
        List<TerminalRecipeTransferPayload.SlotRequest> slotRequests = PokeNetTerminalRecipeTransferHandler.buildSlotRequests(craftingRecipe, recipeSlots);
        // This check runs whether or not doTransfer is set, so the missing-ingredient error is
        // returned on both the preview call and the real one.
        if (!container.canTransferRecipe(craftingRecipe, slotRequests)) {
            return transferHelper.createUserErrorWithTooltip(class_2561.method_43471("message.pokenet.recipe_missing_ingredients"));
        }

        // When doTransfer is false the method only validates and sends nothing.
        if (doTransfer) {
            ClientPlayNetworking.send(new TerminalRecipeTransferPayload(
                    container.field_7763,
                    craftingRecipe.comp_1932(),
                    maxTransfer,
                    slotRequests
            ));
        }
        // Returning null tells JEI there is no error.
        return null;
    }
}
