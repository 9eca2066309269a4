// Stand-in for the recipe layout JEI builds for a recipe: its slots, each with a role, a shown stack and all stacks.
package mezz.jei.api.gui.ingredient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1869;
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

    // As JEI's crafting category lays a recipe out: nine input slots in 3x3 grid order. A shaped
    // recipe keeps its width and height, any other is a 1x1, 2x2 or 3x3 for up to one, four or
    // nine ingredients, filled row by row; a one-wide recipe is centred and a one-high (or 3x2) one
    // lowered by a row. Each slot shows the stack at "cycle" (JEI cycles through them over time).
    public static StandInRecipeSlotsView forCrafting(class_8786<class_3955> recipe, int cycle) {
        List<class_1856> ingredients = recipe.comp_1933().method_8117();
        int count = ingredients.size();
        int width = recipe.comp_1933() instanceof class_1869 shaped ? shaped.method_8150() : count <= 1 ? 1 : count <= 4 ? 2 : 3;
        int height = recipe.comp_1933() instanceof class_1869 shaped ? shaped.method_8158() : width;
        int columnOffset = width == 1 ? 1 : 0;
        int rowOffset = height == 1 || (height == 2 && width == 3) ? 1 : 0;
        List<Slot> inputs = new ArrayList<>();
        for (int view = 0; view < 9; view++) {
            int row = view / 3 - rowOffset;
            int column = view % 3 - columnOffset;
            int cell = row * width + column;
            List<class_1799> stacks = row < 0 || row >= height || column < 0 || column >= width || cell >= count
                    ? List.of() : List.of(ingredients.get(cell).method_8105());
            inputs.add(new Slot(RecipeIngredientRole.INPUT, stacks, stacks.isEmpty() ? -1 : cycle % stacks.size()));
        }
        return new StandInRecipeSlotsView(inputs);
    }

    @Override
    public List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role) {
        return slots.stream().filter(slot -> slot.getRole() == role).toList();
    }
}
