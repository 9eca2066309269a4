// Stand-in for Minecraft's BlockEntityType (intermediary class_2591): a kind of block entity and the blocks it may sit in.
package net.minecraft;

import java.util.Set;
import java.util.function.BiFunction;

public final class class_2591<T extends class_2586> {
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
