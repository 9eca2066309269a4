// Stand-in for JEI's RecipeTypes: the built-in recipe types the mod names.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.class_3955;
import net.minecraft.class_8786;

public final class RecipeTypes {
    public static final RecipeType<class_8786<class_3955>> CRAFTING = new RecipeType<>("minecraft:crafting");

    private RecipeTypes() {
    }
}
