// Stand-in for Minecraft's Item (intermediary class_1792): an item kind with its settings and the hooks subclasses override.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final class_1792 recipeRemainder;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.recipeRemainder = settings.recipeRemainder;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public class_1792 method_7858() {
        return recipeRemainder;
    }

    public int method_7882() {
        return maxCount;
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43471(method_7876());
    }

    // Whether this item harvests the state (a correct tool); plain items do not.
    public boolean method_7856(class_2680 state) {
        return false;
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).toString();
    }

    // Stand-in for Item.Settings.
    public static class class_1793 {
        private int maxCount = 64;
        private class_1792 recipeRemainder;

        // What stays in the crafting grid after this item is used (a bucket for a milk bucket).
        public class_1793 method_7896(class_1792 remainder) {
            this.recipeRemainder = remainder;
            return this;
        }

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }

    // Stand-in for Item.TooltipContext; DEFAULT is what runs pass.
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {
        };
    }
}
