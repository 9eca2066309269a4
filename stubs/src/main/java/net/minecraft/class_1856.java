// Stand-in for Minecraft's Ingredient (intermediary class_1856): the items one recipe slot accepts.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public final class class_1856 {
    public static final class_1856 field_9017 = new class_1856(List.of());
    private final List<class_1792> items;

    private class_1856(List<class_1792> items) {
        this.items = items;
    }

    public static class_1856 method_8091(class_1935... items) {
        return new class_1856(Arrays.stream(items).map(class_1935::method_8389).distinct().toList());
    }

    public boolean method_8103() {
        return this.items.isEmpty();
    }

    // One stack of each accepted item (JEI's stand-in shows these in a recipe slot).
    public class_1799[] method_8105() {
        return this.items.stream().map(class_1799::new).toArray(class_1799[]::new);
    }

    public boolean method_8093(class_1799 stack) {
        return stack != null && !stack.method_7960() && this.items.contains(stack.method_7909());
    }
}
