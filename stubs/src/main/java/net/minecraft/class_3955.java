// Stand-in for Minecraft's CraftingRecipe (intermediary class_3955): a recipe over a crafting grid.
package net.minecraft;

public interface class_3955 {
    boolean method_8115(class_9694 input, class_1937 world);

    class_1799 method_8116(class_9694 input, class_7225.class_7874 lookup);

    class_2371<class_1856> method_8117();

    // One remainder per input stack; empty unless the item names a recipe remainder.
    default class_2371<class_1799> method_8111(class_9694 input) {
        class_2371<class_1799> remainders = class_2371.method_10213(input.method_59983(), class_1799.field_8037);
        for (int i = 0; i < remainders.size(); i++) {
            class_1792 remainder = input.method_59984(i).method_7909().method_7858();
            if (remainder != null) {
                remainders.set(i, new class_1799(remainder));
            }
        }
        return remainders;
    }
}
