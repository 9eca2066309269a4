// Stand-in for JEI's RecipeType: names one JEI recipe category; handlers are registered per type.
package mezz.jei.api.recipe;

public record RecipeType<T>(String uid) {
}
