// Stand-in for Minecraft's RecipeManager (intermediary class_1863): the crafting recipes a run registers, by id, and matching.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class class_1863 {
    private final Map<class_2960, class_8786<class_3955>> recipes = new LinkedHashMap<>();

    public void standInAdd(class_8786<class_3955> entry) {
        this.recipes.put(entry.comp_1932(), entry);
    }

    public Optional<class_8786<?>> method_8130(class_2960 id) {
        return Optional.ofNullable(this.recipes.get(id));
    }

    // The hint (the last matched recipe) is tried first, then recipes in the order they were added.
    @SuppressWarnings("unchecked")
    public <T> Optional<class_8786<T>> method_59993(class_3956<T> type, class_9694 input, class_1937 world, @Nullable class_8786<T> hint) {
        if (type != class_3956.field_17545 || input.method_59987()) {
            return Optional.empty();
        }
        if (hint != null && hint.comp_1933() instanceof class_3955 recipe && recipe.method_8115(input, world)) {
            return Optional.of(hint);
        }
        for (class_8786<class_3955> entry : this.recipes.values()) {
            if (entry.comp_1933().method_8115(input, world)) {
                return Optional.of((class_8786<T>) entry);
            }
        }
        return Optional.empty();
    }
}
