// Stand-in for Minecraft's Registries (intermediary class_7923): the static registries the mod registers into.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = create("block");
    public static final class_2378<class_1792> field_41178 = create("item");
    public static final class_2378<class_2591<?>> field_41181 = create("block_entity_type");
    public static final class_2378<class_3917<?>> field_41187 = create("menu");
    public static final class_2378<class_1761> field_44687 = create("creative_mode_tab");
    public static final class_2378<class_9331<?>> field_49658 = create("data_component_type");

    // Bootstrap: the vanilla items (with their blocks), block entity types and component types are registered as soon as
    // the registries exist.
    static {
        Object[] vanilla = {class_1802.field_8162, class_9334.field_49628, class_2591.field_11914};
    }

    private class_7923() {
    }

    private static <T> class_2378<T> create(String name) {
        return new class_2378<>(class_5321.method_29180(class_2960.method_60655("minecraft", name)));
    }
}
