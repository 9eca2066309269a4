// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the item data components the mod uses.
package net.minecraft;

import java.util.function.Function;

public final class class_9334 {
    /**
     * A tag of the wrong type decodes as an empty compound or 0 here, where Minecraft's codecs
     * reject it.
     */
    public static final class_9331<class_9279> field_49628 = register("custom_data",
            c -> c.method_57461(), nbt -> class_9279.method_57456(nbt instanceof class_2487 c ? c : new class_2487()));
    public static final class_9331<class_9280> field_49637 = register("custom_model_data",
            c -> new class_2520.Value(class_2520.INT, c.comp_2382()),
            nbt -> new class_9280(nbt instanceof class_2520.Value v && v.value() instanceof Integer i ? i : 0));

    private class_9334() {
    }

    private static <T> class_9331<T> register(String name, Function<T, class_2520> toNbt, Function<class_2520, T> fromNbt) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60655("minecraft", name), new class_9331<>(toNbt, fromNbt));
    }
}
