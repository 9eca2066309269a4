// Stand-in for Minecraft's RecipeMatcher (intermediary class_1662): collects the stacks a recipe could use; also the
// ingredient-to-stack assignment that shapeless matching needs.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1662 {
    private final List<class_1799> inputs = new ArrayList<>();

    public void method_7400(class_1799 stack) {
        if (!stack.method_7960()) {
            for (int i = 0; i < stack.method_7947(); i++) {
                this.inputs.add(stack.method_46651(1));
            }
        }
    }

    // Bipartite matching of ingredients to stacks (each used once), by augmenting paths.
    static boolean standInAssign(List<class_1856> ingredients, List<class_1799> stacks) {
        int[] owner = new int[stacks.size()];
        java.util.Arrays.fill(owner, -1);
        for (int i = 0; i < ingredients.size(); i++) {
            if (!augment(i, ingredients, stacks, owner, new boolean[stacks.size()])) {
                return false;
            }
        }
        return true;
    }

    private static boolean augment(int i, List<class_1856> ingredients, List<class_1799> stacks, int[] owner, boolean[] seen) {
        for (int s = 0; s < stacks.size(); s++) {
            if (!seen[s] && ingredients.get(i).method_8093(stacks.get(s))) {
                seen[s] = true;
                if (owner[s] < 0 || augment(owner[s], ingredients, stacks, owner, seen)) {
                    owner[s] = i;
                    return true;
                }
            }
        }
        return false;
    }
}
