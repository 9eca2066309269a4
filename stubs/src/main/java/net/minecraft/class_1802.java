// Stand-in for Minecraft's Items (intermediary class_1802): the vanilla items the mod and the host use.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8725 = register("redstone", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8530 = register("redstone_torch", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8106 = register("chest", new class_1747(class_2246.field_10034, new class_1792.class_1793()));
    // A tool for breaking blocks in runs: it counts as the right tool for every state.
    public static final class_1792 field_8403 = register("iron_pickaxe", new class_1792(new class_1792.class_1793().method_7889(1)) {
        @Override
        public boolean method_7856(class_2680 state) {
            return true;
        }
    });

    private class_1802() {
    }

    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", name), item);
    }
}
