// Stand-in for Minecraft's BlockEntityType (intermediary class_2591): a kind of block entity and the blocks it may sit in.
package net.minecraft;

import java.util.Set;
import java.util.function.BiFunction;

public final class class_2591<T extends class_2586> {
    public static final class_2591<class_2595> field_11914 = class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60655("minecraft", "chest"), new class_2591<>(class_2595::new, Set.of(class_2246.field_10034)));

    private final Set<class_2248> blocks;

    // Made by Fabric's FabricBlockEntityTypeBuilder.build(); the blocks create their entities themselves (method_10123),
    // so the factory is not kept.
    public class_2591(BiFunction<class_2338, class_2680, ? extends T> factory, Set<class_2248> blocks) {
        this.blocks = Set.copyOf(blocks);
    }

    public boolean method_20526(class_2680 state) {
        return blocks.contains(state.method_26204());
    }
}
