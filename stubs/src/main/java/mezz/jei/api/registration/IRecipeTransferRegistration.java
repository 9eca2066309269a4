// Stand-in for JEI's IRecipeTransferRegistration: where a plugin registers its recipe transfer handlers.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import net.minecraft.class_1703;

/**
 * Lacks JEI's getJeiHelpers and its slot-range addRecipeTransferHandler overloads.
 */
public interface IRecipeTransferRegistration {
    IRecipeTransferHandlerHelper getTransferHelper();

    <C extends class_1703, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> recipeType);

    <C extends class_1703> void addUniversalRecipeTransferHandler(IUniversalRecipeTransferHandler<C> handler);
}
