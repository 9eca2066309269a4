// Stand-in for Minecraft's CraftingResultInventory (intermediary class_1731): the one result stack and the recipe that made it.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1731 implements class_1263 {
    private class_1799 stack = class_1799.field_8037;
    @Nullable
    private class_8786<?> lastRecipe;

    @Override
    public int method_5439() {
        return 1;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot == 0 ? this.stack : class_1799.field_8037;
    }

    // Taking from the result always takes all of it.
    @Override
    public class_1799 method_5434(int slot, int amount) {
        return this.method_5441(slot);
    }

    public class_1799 method_5441(int slot) {
        class_1799 old = slot == 0 ? this.stack : class_1799.field_8037;
        this.stack = class_1799.field_8037;
        return old;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot == 0) {
            this.stack = stack;
        }
    }

    @Override
    public void method_5431() {
    }

    public void method_7662(@Nullable class_8786<?> recipe) {
        this.lastRecipe = recipe;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> class_8786<T> method_7663() {
        return (class_8786<T>) this.lastRecipe;
    }
}
