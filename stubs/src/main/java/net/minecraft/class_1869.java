// Stand-in for Minecraft's ShapedRecipe (intermediary class_1869): a width x height pattern, matched as is or mirrored.
package net.minecraft;

public class class_1869 implements class_3955 {
    private final int width;
    private final int height;
    private final class_2371<class_1856> ingredients;
    private final class_1799 result;

    // Ingredients row by row, width * height of them (field_9017 for a blank cell), with no blank
    // border row or column, as Minecraft keeps its patterns.
    public class_1869(int width, int height, class_2371<class_1856> ingredients, class_1799 result) {
        if (ingredients.size() != width * height) {
            throw new IllegalArgumentException("pattern needs " + width * height + " ingredients");
        }
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    public int method_8150() {
        return this.width;
    }

    public int method_8158() {
        return this.height;
    }

    @Override
    public class_2371<class_1856> method_8117() {
        return this.ingredients;
    }

    // The input is already trimmed, so the pattern (trimmed the same way) must cover it exactly.
    @Override
    public boolean method_8115(class_9694 input, class_1937 world) {
        return this.matches(input, false) || this.matches(input, true);
    }

    private boolean matches(class_9694 input, boolean mirrored) {
        if (input.method_59991() != this.width || input.method_59992() != this.height) {
            return false;
        }
        for (int row = 0; row < this.height; row++) {
            for (int column = 0; column < this.width; column++) {
                class_1856 ingredient = this.ingredients.get((mirrored ? this.width - 1 - column : column) + row * this.width);
                class_1799 stack = input.method_59985(column, row);
                if (ingredient.method_8103() ? !stack.method_7960() : !ingredient.method_8093(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public class_1799 method_8116(class_9694 input, class_7225.class_7874 lookup) {
        return this.result.method_7972();
    }
}
