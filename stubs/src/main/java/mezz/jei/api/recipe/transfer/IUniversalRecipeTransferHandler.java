// Stand-in for JEI's IUniversalRecipeTransferHandler: a transfer handler offered recipes of every type.
package mezz.jei.api.recipe.transfer;

import java.util.Optional;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_3917;

public interface IUniversalRecipeTransferHandler<C extends class_1703> {
    Class<? extends C> getContainerClass();

    Optional<class_3917<C>> getMenuType();

    IRecipeTransferError transferRecipe(C container, Object recipe, IRecipeSlotsView recipeSlots, class_1657 player, boolean maxTransfer, boolean doTransfer);
}
