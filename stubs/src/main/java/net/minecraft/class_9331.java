// Stand-in for Minecraft's ComponentType (intermediary class_9331): a kind of item data component, with how it is saved as NBT.
package net.minecraft;

import java.util.function.Function;

public final class class_9331<T> {
    private final Function<T, class_2520> toNbt;
    private final Function<class_2520, T> fromNbt;

    public class_9331(Function<T, class_2520> toNbt, Function<class_2520, T> fromNbt) {
        this.toNbt = toNbt;
        this.fromNbt = fromNbt;
    }

    public class_2520 standInToNbt(Object value) {
        @SuppressWarnings("unchecked") T v = (T) value;
        return toNbt.apply(v);
    }

    public T standInFromNbt(class_2520 nbt) {
        return fromNbt.apply(nbt);
    }
}
