// Stand-in for the recipe layout JEI builds for a recipe: its slots, each with a role, a shown stack and all stacks.
package mezz.jei.api.gui.ingredient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_3955;
import net.minecraft.class_8786;

public final class StandInRecipeSlotsView implements IRecipeSlotsView {
    // "displayed" is the index of the stack JEI is showing at the moment (it cycles through them).
    public record Slot(RecipeIngredientRole role, List<class_1799> stacks, int displayed) implements IRecipeSlotView {
        @Override
        public RecipeIngredientRole getRole() {
            return role;
        }

        @Override
        public Optional<class_1799> getDisplayedItemStack() {
            return displayed >= 0 && displayed < stacks.size() ? Optional.of(stacks.get(displayed)) : Optional.empty();
        }

        @Override
        public Stream<class_1799> getItemStacks() {
            return stacks.stream();
        }
    }

    private final List<IRecipeSlotView> slots;

    public StandInRecipeSlotsView(List<? extends IRecipeSlotView> slots) {
        this.slots = List.copyOf(slots);
    }

    // As JEI's crafting category lays a recipe out: one input slot per recipe ingredient, in the
    // recipe's order (row by row for shaped recipes), showing the first matching stack.
    public static StandInRecipeSlotsView forCrafting(class_8786<class_3955> recipe) {
        List<Slot> inputs = new ArrayList<>();
        for (class_1856 ingredient : recipe.comp_1933().method_8117()) {
            inputs.add(new Slot(RecipeIngredientRole.INPUT, List.of(ingredient.method_8105()), 0));
        }
        return new StandInRecipeSlotsView(inputs);
    }

    @Override
    public List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role) {
        return slots.stream().filter(slot -> slot.getRole() == role).toList();
    }
}
