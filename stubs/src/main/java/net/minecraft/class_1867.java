// Stand-in for Minecraft's ShapelessRecipe (intermediary class_1867): ingredients in any arrangement.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1867 implements class_3955 {
    private final class_1799 result;
    private final class_2371<class_1856> ingredients;

    /**
     * Unlike Minecraft's ShapelessRecipe constructor, this one takes no recipe group or crafting
     * category, only the result and ingredients.
     */
    public class_1867(class_1799 result, class_2371<class_1856> ingredients) {
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public class_2371<class_1856> method_8117() {
        return this.ingredients;
    }

    @Override
    public boolean method_8115(class_9694 input, class_1937 world) {
        List<class_1799> stacks = new ArrayList<>();
        for (int i = 0; i < input.method_59983(); i++) {
            if (!input.method_59984(i).method_7960()) {
                stacks.add(input.method_59984(i));
            }
        }
        return stacks.size() == this.ingredients.size() && class_1662.standInAssign(this.ingredients, stacks);
    }

    @Override
    public class_1799 method_8116(class_9694 input, class_7225.class_7874 lookup) {
        return this.result.method_7972();
    }
}
