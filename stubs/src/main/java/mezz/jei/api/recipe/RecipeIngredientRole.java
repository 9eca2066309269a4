// Stand-in for JEI's RecipeIngredientRole: the role of a recipe slot (the mod asks for the inputs).
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT
}
