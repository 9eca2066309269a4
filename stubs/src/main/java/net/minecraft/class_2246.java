// Stand-in for Minecraft's Blocks (intermediary class_2246): the vanilla blocks runs place.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10034 = register("chest", new class_2281(new class_4970.class_2251()));

    private class_2246() {
    }

    private static class_2248 register(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", name), block);
    }
}
