// Stand-in for JEI's IRecipeSlotView: one slot of a recipe as JEI shows it.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.class_1799;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();

    Optional<class_1799> getDisplayedItemStack();

    Stream<class_1799> getItemStacks();
}
