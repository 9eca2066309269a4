// Stand-in for Minecraft's PersistentState (intermediary class_18): world data saved as NBT under a name.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup);

    public void method_80() {
        this.dirty = true;
    }

    boolean standInTakeDirty() {
        boolean was = dirty;
        dirty = false;
        return was;
    }

    // Stand-in for PersistentState.Type (intermediary class_8645): how to create a fresh state or read a saved one.
    public static final class class_8645<T extends class_18> {
        final Supplier<T> constructor;
        final BiFunction<class_2487, class_7225.class_7874, T> deserializer;

        public class_8645(Supplier<T> constructor, BiFunction<class_2487, class_7225.class_7874, T> deserializer, Object dataFixType) {
            this.constructor = constructor;
            this.deserializer = deserializer;
        }
    }
}
